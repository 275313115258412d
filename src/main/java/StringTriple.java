public final class StringTriple {
    String valueOne = "0";
    String valueTwo = "0";
    String valueThree = "0";
}
