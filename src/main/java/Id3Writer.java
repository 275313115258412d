/*
 * Writes a 128-byte ID3v1 tag into a media file through a JSR-75 FileConnection, placing it at the
 * end of the file or over a tag that is already there. The MediaFile supplies the path, a cached
 * file size, the flag saying whether a tag exists, and the text fields. Each field is encoded with
 * the named charset, or, when gb2312 is asked for but the platform lacks it, with a CharByteTable
 * loaded from a resource. The genre name is turned into an index through Genres.names. The method
 * returns false when the extension is null, the file is missing, the offset comes out negative, or
 * an IOException or SecurityException is caught.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3Writer{

    // Writes a 128-byte ID3v1 tag at the end of the file, or over the existing one
    public static boolean writeId3v1(MediaFile file, String encoding)
    {
        int genreIndex;
        // A null extension ends the call before any connection is opened.
        if(file.getExtension() == null){
            return false;
        }
        try{
            FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(file.getPath()));
            if(!fc.exists())
                return false;
            // A size of zero or less counts as unknown, so it is read from the connection and
            // stored back in the MediaFile; a later call can then skip that query.
            long len=file.getFileSize();
            if(len<=0L){
                len = fc.fileSize();
                file.setFileSize(len);
            }
        
            // With a tag present, the stream starts 128 bytes earlier so the new tag overwrites
            // the old one. For example, a 5000-byte file with a tag opens at 4872, while one
            // without a tag opens at 5000 and the tag is appended.
            if(file.hasId3v1Tag())
                len -= 128;
            // This is reached when the flag is set but the file is shorter than 128 bytes.
            if(len < 0)
                return false;
            
            OutputStream os = fc.openOutputStream(len);
            // Under JSR-75, an open stream keeps the connection alive after close(); the stream's
            // own close() below releases it.
            fc.close();
                
            // A new array is zero-filled, so absent fields and short strings end up NUL-padded.
            // The layout is: "TAG" at 0, title at 3, artist at 33, album at 63 (30 bytes each),
            // year at 93 (4 bytes), comment at 97 and genre at 127.
            byte[] tag = new byte[128];
            if( encoding.toLowerCase().equals("gb2312") && !GlobalState.gb2312Supported ){
                CharByteTable table = new CharByteTable("/gb2312.dat");
                byte[] bytes = table.encode("TAG");
                System.arraycopy(bytes, 0, tag, 0, bytes.length);
                if(file.getTitle()!=null){
                    bytes = table.encode(file.getTitle());
                    System.arraycopy(bytes, 0, tag, 3, Math.min(bytes.length, 30));
                }
                if(file.getArtist()!=null){
                    bytes = table.encode(file.getArtist());
                    System.arraycopy(bytes, 0, tag, 33, Math.min(bytes.length, 30));
                }
                if(file.getAlbum()!=null){
                    bytes = table.encode(file.getAlbum());
                    System.arraycopy(bytes, 0, tag, 63, Math.min(bytes.length, 30));
                }
                if(file.getYear()!=null){
                    bytes = table.encode(file.getYear());
                    System.arraycopy(bytes, 0, tag, 93, Math.min(bytes.length, 4));
                }
                if(file.getTrack()==null){
                    if(file.getComment()!=null){
                        bytes = table.encode(file.getComment());
                        System.arraycopy(bytes, 0, tag, 97, Math.min(bytes.length, 30));
                    }
                }else{
                    // The comment may fill up to byte 126, but bytes 125 and 126 are then
                    // overwritten with a zero and the track number. A 30-byte comment with a track
                    // therefore keeps only its first 28 bytes.
                    if(file.getComment()!=null){
                        bytes = table.encode(file.getComment());
                        System.arraycopy(bytes, 0, tag, 97, Math.min(bytes.length, 30));
                    }
                    tag[125] = 0;
                    // Only the part before '/' is parsed, so "3/12" stores 3 and "7" stores 7.
                    tag[126] = (byte)Integer.parseInt(file.getTrack().indexOf('/') < 0 ? file.getTrack() : file.getTrack().substring(0, file.getTrack().indexOf('/')));
                }
                // The table is released once every field has been encoded.
                table.release();
            }else{
                // An unknown charset name raises UnsupportedEncodingException, which is an
                // IOException, so the call returns false.
                byte[] bytes = "TAG".getBytes(encoding);
                System.arraycopy(bytes, 0, tag, 0, bytes.length);
                if(file.getTitle()!=null){
                    bytes = file.getTitle().getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 3, Math.min(bytes.length, 30));
                }
                if(file.getArtist()!=null){
                    bytes = file.getArtist().getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 33, Math.min(bytes.length, 30));
                }
                if(file.getAlbum()!=null){
                    bytes = file.getAlbum().getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 63, Math.min(bytes.length, 30));
                }
                if(file.getYear()!=null){
                    bytes = file.getYear().getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 93, Math.min(bytes.length, 4));
                }
                if(file.getTrack()==null){
                    if(file.getComment()!=null){
                        bytes = file.getComment().getBytes(encoding);
                        System.arraycopy(bytes, 0, tag, 97, Math.min(bytes.length, 30));
                    }
                }else{
                    if(file.getComment()!=null){
                        bytes = file.getComment().getBytes(encoding);
                        System.arraycopy(bytes, 0, tag, 97, Math.min(bytes.length, 30));
                    }
                    tag[125] = 0;
                    tag[126] = (byte)Integer.parseInt(file.getTrack().indexOf('/') < 0 ? file.getTrack() : file.getTrack().substring(0, file.getTrack().indexOf('/')));
                }
            }
            // The names are scanned from last to first. When no name matches, -1 is stored, which
            // is the byte 0xFF; when the genre is null, byte 127 stays 0.
            if(file.getGenre()!=null){
                genreIndex=-1;
                for( int i=Genres.names.length-1; i>=0; i-- )
                    if(Genres.names[i].equals(file.getGenre())){
                        genreIndex=i;
                        break;
                    }
                    
                tag[127] = (byte)genreIndex;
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
