package com.amazon.myhabit.network;

import com.amazon.myhabit.utils.IOUtils;
import com.amazon.myhabit.utils.VideoUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Fetches a video and stores it in the video file for its url.
 */
public class VideoFetcher extends HTTPFetcher {

    public VideoFetcher(final String url) {
        super(url);
    }

    /**
     * Writes the content of the entity to the video file.
     * 
     * @param entity the video
     * @throws Exception
     */
    @Override
    void processResponse(final HttpEntity entity) throws Exception {
        if (entity != null) {
            InputStream instream = null;
            try {
                instream = entity.getContent();
                convertStreamToVideoString(instream);
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        // Ignore close failures
                    }
                }
            }
        }
    }

    /**
     * Copies the video from the InputStream into the video file for this url.
     * 
     * @param is the video stream
     * @throws IOException
     */
    private void convertStreamToVideoString(InputStream is) throws IOException {
        // Each call writes to the file that VideoUtil picks for this url.
        FileOutputStream fos = VideoUtil.getVideoFileOutputStream(url);

        try {
            // The output stream is closed even if the copy fails, and the null check covers a
            // missing output stream.
            IOUtils.copy(is, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

}
