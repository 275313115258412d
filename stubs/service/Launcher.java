package service;

/**
 * Starts the KuGou service stand-in on the port of http.proxyPort (the JVM's HTTP requests go
 * there), then MicroEmulator with the arguments given (the README's start command runs this).
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        int port = KuGouService.start(Integer.getInteger("http.proxyPort", 0).intValue());
        System.out.println("KuGou service stand-in on 127.0.0.1:" + port);
        org.microemu.app.Main.main(args);
    }
}
