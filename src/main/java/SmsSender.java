import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements MessageListener {
	private MessageConnection connection = null;
	private TextMessage message = null;
	
	public final boolean sendText(String number, String text) {
		try {
			
			if (number == null || number.length() == 0) {
				return false;
			}
			
			connection = (MessageConnection) Connector.open((new StringBuffer()).append("sms://").append(number).toString(), Connector.READ_WRITE, true);
			if (connection == null) {
				return false;
			}
			
			message = (TextMessage)connection.newMessage("text");
			message.setAddress((new StringBuffer()).append("sms://").append(number).toString());
			message.setPayloadText(text);
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public final boolean send() {
		if (connection != null && message != null) {
			
			try {
				connection.send(message);
				connection.close();
				connection = null;
				message = null;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public final void notifyIncomingMessage(MessageConnection messageConnection) {
	}
	
}
