/*
 * Builds a plain-text dump of clusters for inspection. dumpClusters concatenates one dumpCluster
 * block per cluster. Each block prints the event-group tree recursively, then each leaf with its
 * facts, then each constraint with its groups and their events. Objects are identified by their
 * hashCode in base 36, so a group's reference can be matched across the TREE, LEAFS and
 * CONSTRAINTS sections.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClusterDumper {
	private static final Logger log = Logger
			.getLogger(ClusterDumper.class);
	private static String lineSeparator=System.getProperty("line.separator");
	public static String dumpCluster(Cluster cluster) {
		String result="";
		result+="[Cluster "+cluster+"]"+lineSeparator;
		result+="  TREE:"+lineSeparator;
		// The tree starts at indent 4. Each indent unit adds two spaces, so the root line is
		// preceded by eight spaces.
		result+=dumpEventGroup(cluster.getRoot(),4);
		result+="  LEAFS:"+lineSeparator;
		for (Leaf l : cluster.getLeaves()) {
			result+="    "+l+lineSeparator;
			
			for (Map.Entry<Fact, EventGroup> entry : l.getFacts().entrySet()) {
				// A fact shows only its group's base-36 hash, which the reader finds again in the
				// TREE section.
				result+=
					"      <fact toString=\""+entry.getKey().toString()+"\">=>"+
					describeEventGroup(entry.getValue())+lineSeparator;
			}
		}
		result+="  CONSTRAINTS:"+lineSeparator;
		for (Constraint c : cluster.getConstraints()) {
			result+=dumpConstraint(c,4);
		}
		// The two extra separators leave a blank gap between consecutive clusters in dumpClusters.
		result+=lineSeparator+lineSeparator;
		return result;
	}

	public static String dumpClusters(Set<Cluster> clusters) {
		String result="";
		for(Cluster cls : clusters) {
			result+=dumpCluster(cls);
		}
		return result;
	}
	
	public static String dumpEventGroup(EventGroup group, int indent) {
		String result="";
		for (int i=0;i<indent;i++) result+="  ";
		result=result+group+"\n"; // a eventGroup.toString()
		// Events sit one level (indent+2) deeper than their group, at the same depth as child
		// groups.
		result+=dumpEvents(group.getEvents(),indent+2);
		for (EventGroup child:group.getChildren()) {
			result+=dumpEventGroup(child,indent+2);
		}
		return result;
	}
	
	public static String dumpEvents(Collection<Event> events, int indent) {
		String result="";
		for (Event e:events) {
			result+=dumpEvent(e, indent)+lineSeparator;
		}
		return result;
	}
	
	public static String dumpEvent(Event e,int indent) {
		String result="";
		for (int i=0;i<indent;i++) result+="  ";
		// Base 36 keeps the hash short: a hashCode of 35 prints as "z", and 36 prints as "10".
		result+="<event toString=\""+e.toString()+"\" hash=" + Integer.toString(e.hashCode(),36)+";>"+lineSeparator;
		return result;
	}

	public static String dumpConstraint(Constraint c, int indent) {
		String result="";
		for (int i=0;i<indent;i++) result+="  ";
		result+="<Constraint hash="+Integer.toString(c.hashCode(),36)+">"+lineSeparator;
		for (EventGroup eg : c.getEventGroups()) {
			for (int i=0;i<indent+2;i++) result+="  ";
			result+=describeEventGroup(eg)+lineSeparator;
			for (Event ev : eg.getEvents()) {
				// Events go one unit deeper than their group line under the constraint header.
				for (int i=0;i<indent+3;i++) result+="  ";
				result+="<event toString="+ev+">"+lineSeparator;
			}
		}
		return result;
	}
	
	public static String describeEventGroup(EventGroup group) {
		return "<eventGroup hash="+Integer.toString(group.hashCode(),36)+">";
	}
	
}
