// The result of an order request (returncode, registeraddress, downurl), as filled by ResponseParser.
public final class OrderInfo {
    public String returnCode = "";
    public String registerAddress;
    public String downUrl;
}
