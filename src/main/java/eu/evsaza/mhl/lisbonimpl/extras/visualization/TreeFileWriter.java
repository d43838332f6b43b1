package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TreeFileWriter {

	private TreeXmlBuilder tree;
	private String directory;

	public TreeFileWriter(TreeXmlBuilder tree) {

		this.tree = tree;
		// The directory is joined to the file name without a separator, so it has to end with "/".
		// "/tmp" would give names like "/tmp0.42…".
		this.directory = "/tmp/";
	}

	public TreeFileWriter(TreeXmlBuilder tree, String directory) {

		this.tree = tree;
		this.directory = directory;
	}

	/**
	 * The file name is a random double, for example "/tmp/0.731…". The file is closed and deleted
	 * before this returns, also when writing fails, so nothing stays on disk.
	 */
	public void dumpToTempFile() throws IOException, Exception {

		String xml = tree.toString();
		double r = Math.random();
		String filename = directory + r;
		File toRemove = new File(filename);

		try (BufferedWriter f = new BufferedWriter(new FileWriter(toRemove))) {
			f.write(xml);
		} finally {
			toRemove.delete();
		}
	}
}
