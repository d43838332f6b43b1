package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import eu.evsaza.mhl.lisbonimpl.EventGroup;

import java.util.ArrayList;
import java.util.Collection;

public class TreeXmlBuilder {

	private EventGroup root;
	private int depth;
	private boolean includeIds;
	private boolean includeProbabilities;

	public TreeXmlBuilder(EventGroup root) {

		includeIds = true;
		includeProbabilities = true;
		this.root = root;
		depth = 4;
	}

	public TreeXmlBuilder(EventGroup root, int depth) {

		includeIds = true;
		includeProbabilities = true;
		this.root = root;
		this.depth = depth;
	}

	public boolean isIncludeIds() {

		return includeIds;
	}

	public void setIncludeIds(boolean includeIds) {

		this.includeIds = includeIds;
	}

	public boolean isIncludeProbabilities() {

		return includeProbabilities;
	}

	public void setIncludeProbabilities(boolean includeProbabilities) {

		this.includeProbabilities = includeProbabilities;
	}

	/**
	 * Writes depth levels of the tree from root, starting at nesting level 0; depth 1 writes the
	 * root alone.
	 */
	public String toString() {

		ArrayList<EventGroup> nodes = new ArrayList<EventGroup>();

		nodes.add(root);

		return formatNodes(0, nodes);
	}

	/**
	 * level is the current nesting level: one tab per level, one more for each generation of
	 * children. Children are written while their level is below depth.
	 */
	private String formatNodes(int level, Collection<EventGroup> nodes) {
		String s = "";
		
		

		for (EventGroup n : nodes) {
			// Indent according to level
			for (int k = 0; k < level; ++k) {
				s += "\t";
			}
			s += "<node ";
			if (includeIds)
				s += "id=\"" + n.toString() + "\" ";
			if (includeProbabilities)
				s += "probability=\"" + n.getProbability() + "\" ";
			s += ">\n";
			// Children are written between this node's opening and closing tags. For a root with
			// one child the result is "<node …>\n\t<node …>\n\t</node>\n</node>\n".
			if (level + 1 < depth)
				s += formatNodes(level + 1, n.getChildren());
			for (int k = 0; k < level; ++k) {
				s += "\t";
			}
			s += "</node>\n";
		}

		return s;
	}
}
