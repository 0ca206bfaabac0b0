/*
 * XML helpers that escape attribute text and read or write arrays of parameters. readParameters
 * walks the child nodes of the current element and builds each Parameter or MultiFieldParameter
 * through StableFactory. writeParameters wraps each parameter's own XML inside one Parameters
 * element.
 */
package com.fr.stable.xml;

import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * XMLTools.
 * 
 * 
 */
public class StableXMLUtils {
	// &amp;--& &lt;-- < &gt;-- > &apos;-- ' &quot;--" &#215;--× &#247;--÷
	private static final String DECODE[][] = {
			{ "&amp;", "&lt;", "&gt;", "&apos;", "&quot;", "&#215;", "&#247;" },
			{ "&", "<", ">", "'", "\"", "×", "÷" } };
	
	private StableXMLUtils() {
	}

	public static String xmlAttrEncode(String mstr) {
		return CodeUtils.encodeString(mstr, DECODE);
	}
	
	/*
	 * 读参数
	 */
	public static ParameterProvider[] readParameters(XMLableReader reader) {
		final List parameterList = new ArrayList();

		XMLReadable mxmlAble = new XMLReadable() {
			public void readXML(XMLableReader r) {
				// Only child nodes with one of these two tag names are read; any other child is
				// skipped and never reaches the list.
				if (r.isChildNode()) {
					if (r.getTagName().equals("Parameter")) {
						parameterList.add(readParameter(r, "Parameter"));
					} else if (r.getTagName().equals("MultiFieldParameter")) {
						parameterList.add(readParameter(r, "MultiFieldParameter"));
					}
				}
			}
		};

		reader.readXMLObject(mxmlAble);

		return (ParameterProvider[]) parameterList
				.toArray(new ParameterProvider[parameterList.size()]);
	}

	public static ParameterProvider readParameter(XMLableReader reader) {
		return readParameter(reader, "Parameter");
	}
	
	private static ParameterProvider readParameter(XMLableReader reader, String tagName) {
		// The tag name chooses which XML object StableFactory creates, and the cast below requires
		// that object to implement ParameterProvider.
		XMLable parameter = StableFactory.createXmlObject(tagName);
		parameter.readXML(reader);
		
		return (ParameterProvider) parameter;
	}
	
	/*
	 * 写参数
	 */
	public static void writeParameters(XMLPrintWriter writer,
			ParameterProvider[] parameters) {
		writer.startTAG("Parameters");
		// A null array still writes an empty Parameters element.
		int length = parameters == null ? 0 : parameters.length;
		for (int i = 0; i < length; i++) {
			writeParameter(writer, parameters[i]);
		}
		writer.end();
	}

	public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
		if (parameter == null) {
			return;
		}
		
		writer.startTAG(parameter.xmlTag());
		parameter.writeXML(writer);
		writer.end();
	}
}
