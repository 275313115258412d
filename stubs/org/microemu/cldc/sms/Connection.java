package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS sending (the sms: connection MicroEmulator looks up, whose own opens
 * nothing): each text message sent goes, one per line as "address TAB text" (a line break in the text
 * as \n), into the outbox file {@code <user.home>/.microemulator/sms-outbox.txt}. Nothing is received.
 */
public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException("only text messages: " + type);
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public int numberOfSegments(Message message) {
        String text = ((TextMessage) message).getPayloadText();
        return text == null || text.length() <= 70 ? 1 : (text.length() + 66) / 67;
    }

    public Message receive() throws IOException {
        throw new IOException("the outbox receives nothing");
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        if (message.getAddress() == null || text == null)
            throw new IllegalArgumentException("no address or text");
        Writer out = new OutputStreamWriter(new FileOutputStream(outbox(), true), "UTF-8");
        out.write(message.getAddress() + "\t" + text.replace("\n", "\\n") + "\n");
        out.close();
        ((Text) message).sent = new Date();
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    /** The outbox file. */
    public static java.io.File outbox() {
        return new java.io.File(System.getProperty("user.home"), ".microemulator/sms-outbox.txt");
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;
        private Date sent;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return sent;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
