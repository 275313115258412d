// The parser side of a PositionException: something that can tell where in its input it stands.
public interface PositionSource {
    String describePosition();
}
