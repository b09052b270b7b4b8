// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android), written for
// this app: writes a .NET-style SOAP 1.1 request from a SoapObject and reads the reply body into
// SoapObjects (child elements become properties, text children their text, nil ones null).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Never read here, so write always gives the .NET-style body that ksoap2 gives only when this
     * is true.
     */
    public boolean dotNet;

    /**
     * The version is ignored and the namespaces are always SOAP 1.1 ones, whereas ksoap2 picks its
     * namespaces from the version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn == null) {
            return null;
        }
        List<Object> values = ((SoapObject) bodyIn).propertyValues;
        if (values.isEmpty()) {
            return null;
        }
        // Several values come back as an ArrayList copy, where ksoap2 gives a Vector.
        return values.size() == 1 ? values.get(0) : new ArrayList<>(values);
    }

    @Override
    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder out = new StringBuilder();
        out.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"").append(ENV)
                .append("\"><v:Header /><v:Body><").append(body.name).append(" xmlns=\"")
                .append(escape(body.namespace)).append("\" id=\"o0\" c:root=\"1\">");
        for (int i = 0; i < body.propertyNames.size(); i++) {
            String name = body.propertyNames.get(i);
            Object value = body.propertyValues.get(i);
            if (value == null) {
                out.append('<').append(name).append(" i:null=\"true\" />");
                continue;
            }
            // Any other value, a Boolean or a nested SoapObject included, is sent as d:string text
            // of its toString, whereas ksoap2 writes d:boolean and nested elements.
            String type = value instanceof Integer ? "d:int" : value instanceof Long ? "d:long" : "d:string";
            out.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                    .append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        out.append("</").append(body.name).append("></v:Body></v:Envelope>");
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void parse(byte[] reply) throws IOException, XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setCoalescing(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
        } catch (SAXException | ParserConfigurationException e) {
            throw new XmlPullParserException(e.getMessage(), null, e);
        }
        Element envelope = document.getDocumentElement();
        if (!isEnv(envelope, "Envelope")) {
            throw new XmlPullParserException("Expected SOAP Envelope, got " + envelope.getTagName());
        }
        List<Element> parts = children(envelope);
        int at = !parts.isEmpty() && isEnv(parts.get(0), "Header") ? 1 : 0;
        if (parts.size() != at + 1 || !isEnv(parts.get(at), "Body")) {
            throw new XmlPullParserException("Expected Envelope with optional Header and one Body");
        }
        List<Element> content = children(parts.get(at));
        bodyIn = null;
        if (content.isEmpty()) {
            return;
        }
        Element first = content.get(0);
        // The fault is both kept in bodyIn and thrown at once, so call throws it, where ksoap2
        // only stores it for getResponse to throw.
        if (isEnv(first, "Fault")) {
            String code = null;
            String string = null;
            for (Element e : children(first)) {
                if ("faultcode".equals(e.getLocalName())) {
                    code = e.getTextContent();
                } else if ("faultstring".equals(e.getLocalName())) {
                    string = e.getTextContent();
                }
            }
            SoapFault fault = new SoapFault(code, string);
            bodyIn = fault;
            throw fault;
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        for (Element child : children(first)) {
            result.addProperty(child.getLocalName(), read(child));
        }
        bodyIn = result;
    }

    private static Object read(Element element) throws XmlPullParserException {
        if ("true".equals(element.getAttributeNS(XSI, "nil")) || "true".equals(element.getAttributeNS(XSI, "null"))) {
            return null;
        }
        List<Element> elements = children(element);
        if (elements.isEmpty() && element.hasChildNodes()) {
            // Text comes back as a String whatever its xsi:type, where ksoap2 turns mapped types
            // such as d:int into Integer and untyped text into a SoapPrimitive.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(XSD, "anyType");
        for (Element child : elements) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    /** Child elements; whitespace and comments are skipped, other text is mixed content. */
    private static List<Element> children(Element parent) throws XmlPullParserException {
        List<Element> elements = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        if (!elements.isEmpty() && !text.toString().trim().isEmpty()) {
            throw new XmlPullParserException("Malformed input: Mixed content");
        }
        return elements;
    }

    private static boolean isEnv(Element element, String localName) {
        return ENV.equals(element.getNamespaceURI()) && localName.equals(element.getLocalName());
    }
}
