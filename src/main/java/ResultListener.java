public interface ResultListener {
   void onResult(String name, MenuNode node);
}
