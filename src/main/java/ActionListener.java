public abstract interface ActionListener
{
    public abstract void onEvent(BaseComponent source, String target, Object data);
}
