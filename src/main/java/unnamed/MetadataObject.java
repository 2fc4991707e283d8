/*
 * Plain holder for a named piece of metadata with text content and a table of extra values, which
 * toString prints as a multi-line summary.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class MetadataObject {
	String name = null;
	String content = null;
	Hashtable otherData = new Hashtable();

	public MetadataObject()	
	{				
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	} 

	/**
	 * The summary starts with the identity hash, then the name and content, then one line for each
	 * non-null otherData value in Hashtable enumeration order. The keys are not printed.
	 */
	public String toString() {
		String mysummary = "MetadataObject[" + this.hashCode() + "]:" + "\n";
		mysummary += "Name : " + this.getName() + "\n"
				  + "Content : " + getContent() + "\n";
		Enumeration keys = this.otherData.keys();
		if (keys != null) {
			mysummary += "Other data:" + "\n"+" ";
			String name = null;
			Object value = null;
			while (keys.hasMoreElements()) {
				name = keys.nextElement().toString();
				value = this.otherData.get(name);
				if (value != null) {
					mysummary += "Other value : "
							  + value.toString() + "\n";
				}
			}			
		}
		return mysummary;
	}

}
