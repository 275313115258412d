/**
 * Callback that receives an action string together with a menu node.
 */
public interface ResultListener {
   void onResult(String action, MenuNode node);
}
