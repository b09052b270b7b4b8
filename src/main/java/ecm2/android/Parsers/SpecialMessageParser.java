/*
 * Turns an XML special-message payload into a stored message and a notification. parse hands the
 * text to prepare, which returns every "string" element under the root in document order, or null
 * if the text cannot be parsed. processSpecialMessages then reads those elements by position. When
 * the status element allows it, the message is written to the temp messages table and to the
 * special message table. The row id from the second insert is passed to the wearable notification.
 */
package ecm2.android.Parsers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import ecm2.android.NotificationHelper;
import ecm2.android.Providers.Messages;
import ecm2.android.Utilities;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpecialMessageParser
{
    /**
     * Type code stored with the row in the temp messages table to mark it as a special message.
     */
    private static final int SPECIAL_MESSAGE = 4;

    private ContentResolver contentResolver;
    private NotificationHelper notificationHelper;

    public SpecialMessageParser(Context context)
    {
        this.contentResolver = context.getContentResolver();
        notificationHelper = new NotificationHelper(context);
    }

    public void parse(String xml)
    {
        NodeList specialMessageNodes = prepare(xml);

        if(specialMessageNodes != null)
            processSpecialMessages(specialMessageNodes);
    }

    private NodeList prepare(String xml)
    {
        NodeList elements = null;

        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // Encoded as UTF-8 bytes. An encoding or parse failure lands in the catch, and parse
            // then does nothing.
            ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            Document doc = builder.parse(input);
            Element root = doc.getDocumentElement();
            elements = root.getElementsByTagName("string");
        }
        catch (Exception e)
        {
            return null;
        }

        return elements;
    }

    private void processSpecialMessages(NodeList specialMessages)
    {
        try
        {
            if(specialMessages.getLength() > 0)
            {
                String special = "", date = "", message = "", title = "";
                boolean proceed = true;

                for(int i = 0; i < specialMessages.getLength(); i++)
                {
                    Node element = specialMessages.item(i);
                    String value = element.getTextContent();

                    if(!value.isEmpty())
                    {
                        // Elements are read by position: 0 is the status, 1 the title, and 2 the
                        // combined date and message text. Any further elements are ignored. Empty
                        // elements are skipped, so an empty status element leaves proceed true.
                        switch(i)
                        {
                            case 0:
                                proceed = getShouldProceed(value);
                                break;

                            case 1:
                                title = value;
                                break;

                            case 2:
                                date = getMessageDate(value);
                                message = getMessageBody(value);
                                break;

                            default:
                                break;
                        }
                    }
                }

                if(proceed)
                {
                    // The body comes first and the date follows after a blank line. With fewer
                    // than three elements, either part may be empty and a message is still stored.
                    special = message + "\n\n" + date;
                    // The temp row is inserted before the special-message row. Only the second
                    // insert's id is sent on to the wearable notification.
                    insertTempMessage(special);
                    String id = insertSpecialMessage(special, title);
                    notificationHelper.sendNotification();
                    notificationHelper.sendWearableNotification(special, id, "", "");
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a failed insert, stops the remaining steps. It is printed and
            // not rethrown.
            e.printStackTrace();
        }
    }

    private boolean getShouldProceed(String str)
    {
        return str.equals("OK");
    }

    private String getMessageDate(String text)
    {
        String date = Utilities.between(text, "Date/Time: ", "\nMessage: ");

        // Returns "" rather than null when the markers are not found, so the later concatenation
        // never contains the text "null".
        if(date == null) date = "";

        return date;
    }

    private String getMessageBody(String text)
    {
        String msgBody = Utilities.after(text, "\nMessage: ");

        if(msgBody == null) msgBody = "";

        return msgBody;
    }

    private void insertTempMessage(String special)
    {
        ContentValues values = new ContentValues();
        values.put("message_id", 0);
        values.put("type", SPECIAL_MESSAGE);
        values.put("sender", "Special Message");
        values.put("message", special);

        // Insert into the temp messages table
        contentResolver.insert(Messages.TEMP_URI, values);
        // Sets the count to 1 rather than adding to it.
        notificationHelper.setNumberOfSpecialMessages(1);
    }

    private String insertSpecialMessage(String special, String title)
    {
        ContentValues values = new ContentValues();
        values.put("message", special);
        values.put("title", title);
        values.put("is_deleted", 0);

        Uri uri = contentResolver.insert(Messages.SPECIAL_MESSAGE_URI, values);
        // The last path segment of the returned URI serves as the new row's id.
        return uri.getLastPathSegment();
    }
}
