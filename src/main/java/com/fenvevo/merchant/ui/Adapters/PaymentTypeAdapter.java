/*
 * Displays a list of payment buttons as clickable rows, one row per list entry, each with an
 * image, a name and an optional subtitle. The adapter keeps the button list, an image map keyed by
 * button reference and a selection listener, and passes all three to the ViewHolder on every bind.
 * One feature flag chooses the row layout, the placeholder image and whether disabled rows are
 * dimmed. Tapping a row hands that row's ButtonData back through the listener.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.util.BitmapUtils;
import com.fenvevo.merchant.util.DirectiveUtil;
import com.fenvevo.merchant.util.FeatureUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oc.ImageLoader;

/**
 * Binds the available payment type buttons to a RecyclerView.
 */
public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.ViewHolder>{



    /**
     * Stored without copying, so this list's size and order define the rows, and a position
     * indexes straight into it.
     */
    private final List<ButtonData> mButtons;
    /**
     * Image descriptions keyed by button reference, each value cast to a Map that BitmapUtils
     * turns into a URL. When this map is null, every row gets the placeholder.
     */
    private final Map<String, Object> mImages;
    private OnPaymentMethodSelectedListener mListener;

    public PaymentTypeAdapter(List<ButtonData> buttons, Map<String,Object> images, OnPaymentMethodSelectedListener listener) {
        mButtons = buttons;
        mImages = images;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mButtons.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        ButtonData data = mButtons.get(position);
        // The listener and images are passed on each bind instead of being kept in the holder, so
        // a recycled holder always takes the current row's button as its click target.
        viewHolder.bind(data, mImages, mListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = null;
        // Both layouts must provide the payment_type_layout, payment_type_image and
        // payment_type_name ids, because the holder looks them up and later uses the layout view
        // without a null check.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_payment_type, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_payment_type_legacy, parent, false);

        return new ViewHolder(view);

    }

    /**
     * Called with the ButtonData of the tapped row.
     */
    public interface OnPaymentMethodSelectedListener {
        void onPaymentMethodSelected(ButtonData buttonData);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Filled by the member injection in the constructor and used by setImage for remote
         * images.
         */
        @Inject
        ImageLoader mImageLoader;
        TextView mPaymentTypeName;
        ImageView mPaymentTypeImage;
        ViewGroup mPaymentTypeLayout;


        public ViewHolder(View view) {
            super(view);

            // Injection runs before any bind, so mImageLoader is set before setImage needs it.
            CoreState.Instance().inject(this);

            mPaymentTypeLayout = view.findViewById(R.id.payment_type_layout);
            mPaymentTypeImage = view.findViewById(R.id.payment_type_image);
            mPaymentTypeName = view.findViewById(R.id.payment_type_name);
        }

        /**
         * Takes the button's ref as the key into the image map, asks BitmapUtils for a URL that
         * fits the screen, and starts a remote load only when that URL begins with "http". For
         * example, a null map, no entry for the ref, a null URL or a URL without that prefix all
         * leave found false, so the placeholder is used.
         */
        private void setImage(Context context, Map<String, Object> images, ImageView paymentTypeImage, ButtonData buttonData) {
            Boolean found = false;
            if (images != null) {
                String imageController = buttonData.getRef();
                Map imageMap = (Map)images.get(imageController);
                if (imageMap != null) {
                    String url = BitmapUtils.getImageUrlForScreenConfiguration(context, imageMap);
                    if (url != null && url.startsWith("http")) {
                        mImageLoader.load(url, paymentTypeImage);
                        found = true;
                    }
                }
            }

            // The placeholder also replaces any image left over from a row this holder showed
            // before, which matters because holders are reused.
            if (!found) {
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
                    paymentTypeImage.setImageDrawable(VectorDrawableCompat.create(paymentTypeImage.getResources(), R.drawable.sumup_vector_placeholder_payment, null) );
                else
                    paymentTypeImage.setImageResource(R.drawable.placeholder_payment);
            }
        }

        /**
         * Resets every piece of row state for one button: click target, image, title and subtitle,
         * enabled state and alpha. Each branch sets its values explicitly, because a reused holder
         * would otherwise keep the previous row's values.
         */
        public void bind(final ButtonData buttonData, Map<String, Object> images, final OnPaymentMethodSelectedListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPaymentMethodSelected(buttonData);
                }
            });

            Context context = itemView.getContext();

            setImage(context, images, mPaymentTypeImage, buttonData);

            // A mobile-payment directive gets fixed strings instead of the button name, except
            // when CoreState reports SDK mode; there the button is shown like any other.
            boolean isMobilePaymentOption = DirectiveUtil.isMobilePaymentDirective(buttonData.getDirective()) && !CoreState.isSDK();
            if (isMobilePaymentOption) {
                mPaymentTypeName.setText(context.getString(R.string.sumup_payment_option_mobile_payments));
                // The subtitle is looked up on each bind rather than cached. The other branch
                // checks it for null, so a layout may leave it out.
                TextView subtitle = itemView.findViewById(R.id.payment_type_subtitle);
                subtitle.setText(R.string.sumup_payment_option_mobile_payments_subtitle);
                subtitle.setVisibility(View.VISIBLE);
            } else {
                mPaymentTypeName.setText(buttonData.getName());
                View subtitle = itemView.findViewById(R.id.payment_type_subtitle);
                if (subtitle != null)
                    subtitle.setVisibility(View.GONE);
            }

            // A disabled view does not deliver clicks, so the listener set above does not fire for
            // disabled buttons even though it stays attached.
            itemView.setEnabled(!buttonData.isDisabled());

            // Dims to half opacity only under the flag. Every other case resets alpha to 1, so a
            // recycled holder does not keep a previous row's dimming.
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") &&
                    buttonData.isDisabled())
                mPaymentTypeLayout.setAlpha(0.5f);
            else
                mPaymentTypeLayout.setAlpha(1f);
        }
    }
}
