import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class WavFileChecker extends MediaInfo {
	
	public WavFileChecker() {
		reset();
	}
	
	public final boolean isWavFile(String path) { 
		try {
			FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(path), Connector.READ);
			
			if (!fc.exists()) {
				fc.close();
				return false;
			}
			
			fileSize = (int) fc.fileSize();
			
			if (fileSize < 132)
				return false;
			
			DataInputStream in = fc.openDataInputStream();
			fc.close();
			
			if (in == null || in.available() < 44) {
				return false;
			}
			
			byte[] header = new byte[44];
			in.read(header);
			in.close();
			return parseData(header);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean parseData(byte[] data) {
		reset();
		if (data == null || data.length < 44) {
			return false;
		}
		
		String riffId = new String (data, 0, 4);
		String waveId = new String(data, 8, 4);
		
		if (!riffId.equals("RIFF") || !waveId.equals("WAVE"))
			return false;
		int numChannels = (data[23] << 8) | (data[22] & 0xFF);
		
		if (numChannels == 2) {
			channelMode = "Stereo";
		} else if (numChannels == 1) {
			channelMode = "Mono";
		} else {
			channelMode = "Unkown";
		}
		
		sampleRate = ((data[27] & 0xff) << 24) | ((data[26] & 0xff) << 16) | ((data[25] & 0xff) << 8) | (data[24] & 0xff);
		int sampleBits = (data[35] << 8) | (data[34] & 0xFF);
		bitRate = sampleBits * this.sampleRate * numChannels / 1000;
		return true; 
	}

	
}
