/*
 * Describes an AITP/PC file whose identifying bytes are the first two characters of the static
 * code string. It holds one byte that defaults to 0x00. Notifications go to the registry's
 * short-status listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.core.FileDomain.AITP;
import static app.card.core.FileDomain.PC;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

    public class ShortStatusFile extends BaseFile implements BindingListener {
        /**
         * Read in the constructor, so changing it affects only instances created afterwards. It
         * needs at least two characters.
         */
        public static String code = "X8";

        public ShortStatusFile() {
            super((byte)code.charAt(0), (byte)code.charAt(1), AITP, PC);
        }

        @Override
        public void notifyListeners(TaxTypeRegistry r) {
            r.shortStatusListeners.fire(r, this);
        }

        @Override
        public boolean hasListeners(TaxTypeRegistry r) {
            return r.shortStatusListeners.count() > 0;
        }

        @Override
        protected FieldSpec[] createFields(int length) {
            return new FieldSpec[] {
                    new FieldSpec<>(1, CT2Byte, (byte)0x00)
            };
        }
    }
