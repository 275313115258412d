import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class inside the phone: the class is loaded by the class loader MicroEmulator runs
 * the program with, so the test sees the running program's classes and state, and the program's
 * resources load as they do on the phone.
 */
public class InPhone extends BlockJUnit4ClassRunner {
    public InPhone(Class test) throws InitializationError {
        super(load(test));
    }

    private static Class load(Class test) throws InitializationError {
        try {
            try {
                // a test class may put files on the phone before the program first starts
                test.getDeclaredMethod("beforeStart").invoke(null);
            } catch (NoSuchMethodException e) {
                // nothing to put
            }
            org.microemu.app.classloader.MIDletClassLoader loader = Phone.start();
            // JUnit's annotations must be the runner's own, not copies the phone loads itself
            String[] shared = {"org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.runner.RunWith"};
            for (int i = 0; i < shared.length; i++)
                loader.disableClassPreporcessing(shared[i]);
            loader.addURL(test.getProtectionDomain().getCodeSource().getLocation());
            return loader.loadClass(test.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
