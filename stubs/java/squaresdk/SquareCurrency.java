package squaresdk;

/**
 * Stand-in for the point-of-sale SDK's currency codes (the SDK's own build is not available).
 */
public enum SquareCurrency {
    AUD, CAD, EUR, GBP, JPY, USD
}
