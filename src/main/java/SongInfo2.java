public final class SongInfo2 {
	private String id;
	private String title;
	private String album;
	private String duration;
	private String genre;
	private String artist;
	private String url;
	private String cover;
	
	public final void clear() {
		id = null;
		title = null;
		duration = "0";
		album = null;
		genre = null;
		url = null;
		cover = null;
	}
	
	public final void setId(String value) {
		id = value;
	}
	
	public final void setTitle(String value) {
		title = value;
	}
	
	public final void setAlbum(String value) {
		album = value;
	}
	
	public final void setDuration(String value) {
		duration = value;
	}
	
	public final void setGenre(String value) {
		genre = value;
	}
	
	public final void setUrl(String value) {
		url = value;
	}
	
	public final void setCover(String value) {
		cover = value;
	}
	
	public final void setArtist(String value) {
		artist = value;
	}
	
	public final int getIntId() {
		if (id == null || id.equals("")) {
			return -1;
		}
		
		try {
			int val = Integer.parseInt(id);
			return val;
			
		} catch (Exception e) {
			return -1;
		}
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String getAlbum() {
		return album;
	}
	
	
	public final String getDuration() {
		return duration;
	}
	
	public final String getGenre() {
		return genre;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getCover() {
		return cover;
	}
	
	public final String getArtist() {
		return artist;
	}
	
}
