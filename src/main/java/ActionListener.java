/**
 * Callback that receives a named event and optional data from a component.
 */
public abstract interface ActionListener
{
    public abstract void onEvent(BaseComponent source, String event, Object data);
}
