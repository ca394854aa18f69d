package com.cyridor.common.data.brand.asset;

/**
 * An image asset of a passenger app's config; the code reads nothing of it but its class.
 */
public class ImageAsset {
}
