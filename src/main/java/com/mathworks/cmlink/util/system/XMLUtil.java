/*
 * Loads XML from files or input sources into DOM documents, and saves documents to files as
 * indented XML. All loads share one static factory with external entities and external DTD loading
 * switched off, and every load failure reaches the caller as InvalidXMLFileException.
 */
package com.mathworks.cmlink.util.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {
	private static final DocumentBuilderFactory sDocumentBuilderFactory = createDocumentBuilderFactory();
	
	private XMLUtil() {}

	private static DocumentBuilderFactory createDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Don't resolve external entities or external DTDs of loaded documents.
		try {
			// The features are set in order, so if one is rejected, the ones after it are not
			// applied.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch(ParserConfigurationException e) {
			// The parser doesn't support these features; keep its defaults.
		}
		return factory;
	}

	public static Document xmlDocLoader(File file) throws InvalidXMLFileException {
        // The file's URI becomes the system id that the parser opens, and the base for resolving
        // relative references.
        return xmlDocLoader(new InputSource(file.toURI().toASCIIString()));
	}

	public static Document xmlDocLoader(InputSource input) throws InvalidXMLFileException {
		try {
			return getDocumentBuilderFactory().newDocumentBuilder().parse(input);
		}
        catch(IOException e) {
            // I/O, parse and builder-configuration failures are all wrapped, so callers handle one
            // exception type.
            throw new InvalidXMLFileException(e);
        }
        catch(SAXException e) {
            throw new InvalidXMLFileException(e);
		}
        catch(ParserConfigurationException e) {
            throw new InvalidXMLFileException(e);
        }
	}

    public static DocumentBuilderFactory getDocumentBuilderFactory() {
		return sDocumentBuilderFactory;
	}
	
	public static void xmlDocSaver(File outputFile, Document doc) throws IOException {
        // The cast requires the document's DOM implementation to support Load and Save.
        DOMImplementationLS impl = (DOMImplementationLS)doc.getImplementation();
		LSSerializer serializer = impl.createLSSerializer();
		serializer.getDomConfig().setParameter("format-pretty-print", true);

		// Any existing file is overwritten, and the stream is closed even when serialization
		// fails.
		try (FileOutputStream os = new FileOutputStream(outputFile.getAbsolutePath())) {
			LSOutput output = impl.createLSOutput();
			output.setByteStream(os);
			serializer.write(doc,  output);
		}
	}
}
