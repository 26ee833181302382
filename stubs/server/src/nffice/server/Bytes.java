package nffice.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Stand-in server: a raw reply body (an image, a file) with its content type. */
public final class Bytes {
    public final byte[] data;
    public final String contentType;

    public Bytes(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    /** A solid w×h PNG of one colour (0xRRGGBB), for images that nobody uploaded. */
    public static Bytes png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Bytes(out.toByteArray(), "image/png");
    }

    /** Uploaded image bytes with the content type their first bytes tell (PNG, GIF, else JPEG). */
    public static Bytes image(byte[] data) {
        String type = "image/jpeg";
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            type = "image/png";
        } else if (data.length > 3 && data[0] == 'G' && data[1] == 'I') {
            type = "image/gif";
        }
        return new Bytes(data, type);
    }
}
