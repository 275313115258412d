import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {
	
	private CategoryLoader owner;
	
	RefreshTask2(CategoryLoader owner) {
		this.owner = owner;
	}
	
	public final void run() {
		if (CategoryLoader.getDownloader(owner) != null) {
			CategoryLoader.getDownloader(owner).closeConnection();
		}
	}
	
}
