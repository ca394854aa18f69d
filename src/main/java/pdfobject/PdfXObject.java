/*
 * Wraps a PDF stream as an XObject and turns a raw COS object into the matching XObject class
 * according to its Subtype name. Both constructors write Type XObject and the given Subtype onto
 * the stream, overwriting earlier values. createFromObject returns null for null input and throws
 * IOException for a non-stream or an unknown subtype. Otherwise it builds an image, a transparency
 * group, a plain form, or a PdfFormXObject for PS.
 */
package pdfobject;

import java.io.IOException;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.ResourceCache;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;
import com.tom_roush.pdfbox.pdmodel.graphics.form.PDFormXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.form.PDTransparencyGroup;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class PdfXObject implements COSObjectable {
    private final PDStream wrapper;

    protected PdfXObject(COSStream stream, COSName subtype) {
        wrapper = new PDStream(stream);
        stream.setName(COSName.TYPE, COSName.XOBJECT.getName());
        stream.setName(COSName.SUBTYPE, subtype.getName());
    }

    public static COSObjectable createFromObject(COSBase base, PDResources resourceCache) throws IOException {
        // Stays null unless resources were supplied; the form constructors then receive no
        // resource cache.
        ResourceCache colorSpace = null;

        if (base == null)
            return null;

        if (!(base instanceof COSStream)) {
            throw new IOException("Unexpected object type: " + base.getClass().getName());
        }

        COSStream stream = (COSStream) base;

        // A stream without a Subtype gives null here, matches none of the branches and ends in the
        // exception below.
        String value = stream.getNameAsString(COSName.SUBTYPE);

        if (COSName.IMAGE.getName().equals(value)) {
            return new PDImageXObject(new PDStream(stream), resourceCache);
        } else if (COSName.FORM.getName().equals(value)) {
            if (resourceCache != null) {
                colorSpace = resourceCache.getResourceCache();
            }

            COSDictionary decodeParms = stream.getCOSDictionary(COSName.GROUP);
            // A Group dictionary whose S entry is Transparency makes the form a transparency
            // group; any other form becomes a plain form XObject.
            if (decodeParms != null && COSName.TRANSPARENCY.equals(decodeParms.getDictionaryObject(COSName.S))) {
                return new PDTransparencyGroup(stream, colorSpace);
            }
            return new PDFormXObject(stream, colorSpace);
        } else if (COSName.PS.getName().equals(value)) {
            return new PdfFormXObject(stream);
        } else {
            throw new IOException("Invalid XObject Subtype: " + value);
        }
    }

    @Override
    public final COSStream getCOSObject() {
        return this.wrapper.getCOSObject();
    }

    /**
     * Wraps an existing PDStream as is, but still overwrites its Type and Subtype entries.
     */
    protected PdfXObject(PDStream wrapper, COSName subtype) {
        this.wrapper = wrapper;
        wrapper.getCOSObject().setName(COSName.TYPE, COSName.XOBJECT.getName());
        wrapper.getCOSObject().setName(COSName.SUBTYPE, subtype.getName());
    }
}
