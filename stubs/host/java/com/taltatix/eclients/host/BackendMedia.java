package com.taltatix.eclients.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * What the backend stand-in (BackendStandIn, a stand-in for the service's servers) serves besides the API: plain
 * generated pictures (solid colours, nothing stored), the static map, two small French web pages and the
 * conditions PDF.
 */
final class BackendMedia {

    private BackendMedia() {
    }

    /** A colour from "#RRGGBB", or else one of a soft palette chosen by the seed, so different pictures differ. */
    static int colour(String hex, String seed) {
        if (hex != null && hex.matches("#[0-9a-fA-F]{6}")) {
            return Integer.parseInt(hex.substring(1), 16);
        }
        float hue = Math.floorMod(seed == null ? 0 : seed.hashCode(), 360) / 360f;
        return Color.HSBtoRGB(hue, 0.45f, 0.80f) & 0xFFFFFF;
    }

    static byte[] jpeg(int width, int height, int rgb) {
        return encode(solid(width, height, rgb), "jpg");
    }

    /** The picture of a /media/... path: a solid colour chosen by the path, PNG for .png and JPEG otherwise. */
    static byte[] picture(String path, int width, int height) {
        return encode(solid(width, height, colour(null, path)), path.endsWith(".png") ? "png" : "jpg");
    }

    /** A plain map: a light background with the marker, in its colour, at the centre. */
    static byte[] staticMap(int width, int height, String markerColour) {
        BufferedImage image = solid(width, height, 0xE8E4D8);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xC9D8C0));
        g.fillRect(0, height * 2 / 3, width, height / 3);
        g.setColor(new Color("green".equalsIgnoreCase(markerColour) ? 0x2E9E4F : 0x2F6BD8));
        int r = Math.max(3, Math.min(width, height) / 12);
        g.fillOval(width / 2 - r, height / 2 - r, 2 * r, 2 * r);
        g.dispose();
        return encode(image, "png");
    }

    static String mimeOf(byte[] picture) {
        if (picture.length > 3 && (picture[0] & 0xFF) == 0x89 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G') {
            return "image/png";
        }
        return "image/jpeg";
    }

    private static BufferedImage solid(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, format, out)) {
                throw new IllegalStateException("no ImageIO writer for " + format);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------------------------------------ pages

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html>\n<html lang=\"fr\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head>\n<body style=\"font-family:sans-serif;margin:16px\">\n<h1>"
                + escape(title) + "</h1>\n" + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] contactPage(JSONObject contact) {
        JSONObject c = contact != null ? contact : new JSONObject();
        return page("Contactez-nous",
                "<p>Notre service client répond à vos questions " + escape(c.optString("hours", "du lundi au vendredi")) + ".</p>\n"
                + "<p>Téléphone : <a href=\"tel:" + escape(c.optString("phone").replace(" ", "")) + "\">"
                + escape(c.optString("phone")) + "</a></p>\n"
                + "<p>E-mail : <a href=\"mailto:" + escape(c.optString("email")) + "\">" + escape(c.optString("email")) + "</a></p>");
    }

    /** The page of a sponsorship link; without a contract, the presentation of the programme. */
    static byte[] sponsorshipPage(JSONObject contract, String deviceId, String refusal) {
        if (refusal != null) {
            return page("Parrainage", "<p>" + escape(refusal) + "</p>");
        }
        if (contract == null) {
            return page("Parrainage",
                    "<p>Recommandez la télésurveillance à vos proches : pour chaque nouveau contrat souscrit grâce à vous, "
                    + "vous et votre filleul bénéficiez d'un mois d'abonnement offert.</p>\n"
                    + "<p>Partagez le QR code de votre site depuis l'application pour parrainer un proche.</p>");
        }
        String code = "PAR-" + contract.optString("contract") + "-" + deviceId;
        String site = contract.isNull("label") ? "" : " (" + escape(contract.optString("label")) + ", " + escape(contract.optString("city")) + ")";
        return page("Parrainage",
                "<p>Un proche client" + site + " vous recommande la télésurveillance de votre domicile.</p>\n"
                + "<p>Votre code de parrainage : <strong>" + escape(code) + "</strong></p>\n"
                + "<p>Indiquez ce code lors de votre souscription pour bénéficier d'un mois d'abonnement offert.</p>");
    }

    static byte[] notFoundPage() {
        return page("Page introuvable", "<p>Cette page n'existe pas.</p>");
    }

    // ------------------------------------------------------------------------------------------------ PDF

    /** A one-page PDF 1.4 with the conditions' title and a few lines, offsets computed (Helvetica, WinAnsi). */
    static byte[] conditionsPdf() {
        String[] lines = {
                "Conditions de souscription et d'utilisation des services d'alerte",
                "",
                "1. Alerte Info Service : informations sur l'état de votre système et commande à distance.",
                "2. Alerte Coupure Secteur : avertissement en cas de coupure de l'alimentation électrique.",
                "3. Chaque service est facturé mensuellement au tarif indiqué lors de la souscription.",
                "4. Les services peuvent être résiliés à tout moment depuis votre espace client.",
        };
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 780 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        text.append("ET\n");
        Charset winAnsi = Charset.forName("windows-1252");
        byte[] stream = text.toString().getBytes(winAnsi);

        List<byte[]> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>".getBytes(StandardCharsets.US_ASCII));
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>".getBytes(StandardCharsets.US_ASCII));
        objects.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
                + "/Resources << /Font << /F1 5 0 R >> >> >>").getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.writeBytes(("<< /Length " + stream.length + " >>\nstream\n").getBytes(StandardCharsets.US_ASCII));
        content.writeBytes(stream);
        content.writeBytes("endstream".getBytes(StandardCharsets.US_ASCII));
        objects.add(content.toByteArray());
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>".getBytes(StandardCharsets.US_ASCII));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.writeBytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.writeBytes(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.US_ASCII));
            pdf.writeBytes(objects.get(i));
            pdf.writeBytes("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
        long xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            tail.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.writeBytes(tail.toString().getBytes(StandardCharsets.US_ASCII));
        return pdf.toByteArray();
    }
}
