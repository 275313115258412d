public final class SongInfo2 {
	private String errorCodeText;
	private String errorText;
	private String noticeTitle;
	private String noticeId;
	private String linkUrl;
	private String userId;
	private String commandLabel;
	private String contentText;
	
	public final void clear() {
		errorCodeText = null;
		errorText = null;
		noticeId = "0";
		noticeTitle = null;
		linkUrl = null;
		commandLabel = null;
		contentText = null;
	}
	
	public final void setErrorCodeText(String value) {
		errorCodeText = value;
	}
	
	public final void setErrorText(String value) {
		errorText = value;
	}
	
	public final void setNoticeTitle(String value) {
		noticeTitle = value;
	}
	
	public final void setNoticeId(String value) {
		noticeId = value;
	}
	
	public final void setLinkUrl(String value) {
		linkUrl = value;
	}
	
	public final void setCommandLabel(String value) {
		commandLabel = value;
	}
	
	public final void setContentText(String value) {
		contentText = value;
	}
	
	public final void setUserId(String value) {
		userId = value;
	}
	
	public final int getErrorCode() {
		if (errorCodeText == null || errorCodeText.equals("")) {
			return -1;
		}
		
		try {
			int errorCode = Integer.parseInt(errorCodeText);
			return errorCode;
			
		} catch (Exception e) {
			return -1;
		}
	}
	
	public final String getErrorText() {
		return errorText;
	}
	
	public final String getNoticeTitle() {
		return noticeTitle;
	}
	
	
	public final String getNoticeId() {
		return noticeId;
	}
	
	public final String getLinkUrl() {
		return linkUrl;
	}
	
	public final String getCommandLabel() {
		return commandLabel;
	}
	
	public final String getContentText() {
		return contentText;
	}
	
	public final String getUserId() {
		return userId;
	}
	
}
