public final class PositionException extends Exception {
    private Throwable cause;

    public PositionException(String message, PositionSource offset, Throwable t) {
        super(new StringBuffer(String.valueOf(message == null ? "" : new StringBuffer(String.valueOf(message)).append(" ").toString())).append(offset == null ? "" : new StringBuffer("(position:").append(offset.describePosition()).append(") ").toString()).append(t == null ? "" : new StringBuffer("caused by: ").append(t).toString()).toString());
        this.cause = t;
    }

    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
        } else {
            synchronized (System.err) {
                System.err.println(new StringBuffer(String.valueOf(super.getMessage())).append("; nested exception is:").toString());
                this.cause.printStackTrace();
            }
        }
    }
}
