/*
 * Builds one ViewPager page per onboarding slide by inflating a slide layout and filling its
 * image, title and body from the slide at that position. The inflated view is itself the page key
 * that instantiateItem returns. That is why isViewFromObject compares the view with the key
 * directly, and why destroyItem removes that same object from the pager.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.OnboardingSlide

/**
 * The PagerAdapter requires implementing isViewFromObject, instantiateItem
 * and destroyItem. And must return the total count of the list as well.
 */
internal class SumUpOnboardingPaginationAdapter(
    private val context: Context,
    private val slideShow: List<OnboardingSlide>
) :
    PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return slideShow.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    /**
     * The layout is inflated with attachToRoot false and then added by hand, so the pager holds
     * the view once. The position must index into slideShow, or the lookup throws.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = layoutInflater.inflate(R.layout.sumup_onboarding_slide, container, false)
        val imageView = itemView.findViewById(R.id.iv_onboarding_slide_image) as ImageView
        val title = itemView.findViewById(R.id.tv_onboarding_slide_title) as TextView
        val body = itemView.findViewById(R.id.tv_onboard_slide_body) as TextView

        imageView.setImageDrawable(slideShow[position].image)
        title.text = slideShow[position].title
        body.text = slideShow[position].body
        container.addView(itemView)

        return itemView
    }
}
