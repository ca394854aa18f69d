/*
 * Checks GratuityAmountValidator.validate, which takes a mode, the entered value, the sale amount
 * and a maximum percentage and returns an ErrorType. The three modes are built once in fields and
 * shared by every test. In extra mode the entered value is the tip itself, while in total mode it
 * is the new total and the tip is what lies above the sale.
 */
package gratuity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** A tip is checked against the sale amount and the configured maximum percentage. */
public class GratuityAmountValidatorTest {

    private final GratuityAmountValidator validator = GratuityAmountValidator.Companion.create();
    private final GratuityMode extra = new GratuityMode.ExtraAmountMode("1.0");
    private final GratuityMode total = new GratuityMode.TotalAmountMode("1.0");
    private final GratuityMode percentage = new GratuityMode.PercentageMode(Arrays.asList(10, 15, 20), "1.0");

    @Test
    public void tipUpToTheMaximumPercentageIsValid() {
        // 250 of a 1000 sale is exactly 25%, so the limit itself still counts as Valid. Percentage
        // mode gives the same result when the limit is passed as a long.
        assertEquals(GratuityAmountValidator.ErrorType.Valid, validator.validate(extra, 250L, 1000L, 25));
        assertEquals(GratuityAmountValidator.ErrorType.Valid, validator.validate(percentage, 150L, 1000L, 25L));
    }

    @Test
    public void tipAboveTheMaximumPercentageIsTooHigh() {
        // 251 of 1000 is 25.1%, one unit past the 25% limit.
        assertEquals(GratuityAmountValidator.ErrorType.TooHigh, validator.validate(extra, 251L, 1000L, 25));
    }

    @Test
    public void totalModeTakesTheNewTotal() {
        // Tips here are 200 (20%, Valid), 300 (30%, TooHigh), -100 (a total below the sale,
        // TooLow) and 0 (a total equal to the sale, Skipped).
        assertEquals(GratuityAmountValidator.ErrorType.Valid, validator.validate(total, 1200L, 1000L, 25));
        assertEquals(GratuityAmountValidator.ErrorType.TooHigh, validator.validate(total, 1300L, 1000L, 25));
        assertEquals(GratuityAmountValidator.ErrorType.TooLow, validator.validate(total, 900L, 1000L, 25));
        assertEquals(GratuityAmountValidator.ErrorType.Skipped, validator.validate(total, 1000L, 1000L, 25));
    }

    @Test
    public void noTipIsSkipped() {
        assertEquals(GratuityAmountValidator.ErrorType.Skipped, validator.validate(extra, 0L, 1000L, 25));
    }

    @Test
    public void modesOfOneKindShareTheirId() {
        // The id depends only on the mode's kind, not on its percentage list or its string
        // argument.
        assertEquals(percentage.getId(), new GratuityMode.PercentageMode(Arrays.asList(5), "2.0").getId());
        assertEquals(1, extra.getId());
        assertEquals(2, total.getId());
    }
}
