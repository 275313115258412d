/**
 * Groups three string fields, each defaulting to "0", with no behavior.
 */
public final class StringTriple {
    String imei = "0";
    String cellId = "0";
    String lac = "0";
}
