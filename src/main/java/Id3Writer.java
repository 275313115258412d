import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3Writer{

    // Writes a 128-byte ID3v1 tag at the end of the file, or over the existing one
    public static boolean writeId3v1(MediaFile file, String encoding)
    {
        int temp;
        if(file.getExtension() == null){
            return false;
        }
        try{
            FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(file.getPath()));
            if(!fc.exists())
                return false;
            long len=file.getFileSize();
            if(len<=0L){
                len = fc.fileSize();
                file.setFileSize(len);
            }
        
            if(file.hasId3v1Tag())
                len -= 128;
            if(len < 0)
                return false;
            
            OutputStream os = fc.openOutputStream(len);
            fc.close();
                
            byte[] tag = new byte[128];
            if( encoding.toLowerCase().equals("gb2312") && !GlobalState.gb2312Supported ){
                CharByteTable t = new CharByteTable("/gb2312.dat");
                byte[] b = t.encode("TAG");
                System.arraycopy(b, 0, tag, 0, b.length);
                if(file.getTitle()!=null){
                    b = t.encode(file.getTitle());
                    System.arraycopy(b, 0, tag, 3, Math.min(b.length, 30));
                }
                if(file.getArtist()!=null){
                    b = t.encode(file.getArtist());
                    System.arraycopy(b, 0, tag, 33, Math.min(b.length, 30));
                }
                if(file.getAlbum()!=null){
                    b = t.encode(file.getAlbum());
                    System.arraycopy(b, 0, tag, 63, Math.min(b.length, 30));
                }
                if(file.getYear()!=null){
                    b = t.encode(file.getYear());
                    System.arraycopy(b, 0, tag, 93, Math.min(b.length, 4));
                }
                if(file.getTrack()==null){
                    if(file.getComment()!=null){
                        b = t.encode(file.getComment());
                        System.arraycopy(b, 0, tag, 97, Math.min(b.length, 30));
                    }
                }else{
                    if(file.getComment()!=null){
                        b = t.encode(file.getComment());
                        System.arraycopy(b, 0, tag, 97, Math.min(b.length, 30));
                    }
                    tag[125] = 0;
                    tag[126] = (byte)Integer.parseInt(file.getTrack().indexOf('/') < 0 ? file.getTrack() : file.getTrack().substring(0, file.getTrack().indexOf('/')));
                }
                t.release();
            }else{
                byte[] b = "TAG".getBytes(encoding);
                System.arraycopy(b, 0, tag, 0, b.length);
                if(file.getTitle()!=null){
                    b = file.getTitle().getBytes(encoding);
                    System.arraycopy(b, 0, tag, 3, Math.min(b.length, 30));
                }
                if(file.getArtist()!=null){
                    b = file.getArtist().getBytes(encoding);
                    System.arraycopy(b, 0, tag, 33, Math.min(b.length, 30));
                }
                if(file.getAlbum()!=null){
                    b = file.getAlbum().getBytes(encoding);
                    System.arraycopy(b, 0, tag, 63, Math.min(b.length, 30));
                }
                if(file.getYear()!=null){
                    b = file.getYear().getBytes(encoding);
                    System.arraycopy(b, 0, tag, 93, Math.min(b.length, 4));
                }
                if(file.getTrack()==null){
                    if(file.getComment()!=null){
                        b = file.getComment().getBytes(encoding);
                        System.arraycopy(b, 0, tag, 97, Math.min(b.length, 30));
                    }
                }else{
                    if(file.getComment()!=null){
                        b = file.getComment().getBytes(encoding);
                        System.arraycopy(b, 0, tag, 97, Math.min(b.length, 30));
                    }
                    tag[125] = 0;
                    tag[126] = (byte)Integer.parseInt(file.getTrack().indexOf('/') < 0 ? file.getTrack() : file.getTrack().substring(0, file.getTrack().indexOf('/')));
                }
            }
            if(file.getGenre()!=null){
                temp=-1;
                for( int i=Genres.names.length-1; i>=0; i-- )
                    if(Genres.names[i].equals(file.getGenre())){
                        temp=i;
                        break;
                    }
                    
                tag[127] = (byte)temp;
            }
            os.write(tag);
            os.flush();
            os.close();
            return true;
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }catch(SecurityException e){
            return false;
        }
    }

}
