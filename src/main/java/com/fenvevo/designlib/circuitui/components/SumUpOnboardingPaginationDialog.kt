/*
 * Shows onboarding slides in a paging dialog with next and previous buttons, a page indicator and
 * a toolbar close action, and reports progress through the constructor callbacks. onCreateDialog
 * inflates the binding and wraps its root in an AlertDialog. onCreateView then returns that same
 * root, so the binding has to exist before the view is requested. onViewCreated optionally sets
 * the window animation and then wires the pager and buttons in initUI. The next button reports the
 * current index on every click and either advances or finishes and dismisses.
 */
package com.fenvevo.designlib.circuitui.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupOnboardingPaginationBinding
import com.fenvevo.designlib.circuitui.models.OnboardingSlide

/**
 * A fragment dialog that displays slides in a pagination way.
 * :param onboardingSlides: a list of objects of type OnboardingSlide which to be
 * displayed in the pagination way.
 * :param onNextStepButtonClicked: a callback which is triggered every time the next button
 * is clicked. The index of the selected position is passed to this function.
 * :param onFinishButtonClicked: a callback which is triggered when the user finishes the
 * onboarding after viewing all the slides.
 * :param onDismissDialogClicked: a callback triggered when the user decides to cancel the
 * onboarding before the end.
 */
class SumUpOnboardingPaginationDialog(
    internal val onboardingSlides: List<OnboardingSlide>,
    private val onNextStepButtonClicked: (Int) -> Unit,
    private val onFinishButtonClicked: () -> Unit,
    private val onDismissDialogClicked: () -> Unit,
    private val animate: Boolean,
    cancelable: Boolean = true
) :
    DialogFragment() {
    private lateinit var binding: SumupOnboardingPaginationBinding
    /**
     * Lazy because resources are only reachable once the fragment is attached. The value picks the
     * dialog style in onCreateDialog.
     */
    private val isTablet by lazy {
        resources.getBoolean(R.bool.isTablet)
    }

    init {
        // Copies the constructor flag onto DialogFragment's own cancelable setting, which controls
        // back and outside-touch dismissal.
        this.isCancelable = cancelable
    }

    private fun initUI() {
        val slidePagerAdapter =
            SumUpOnboardingPaginationAdapter(
                requireContext(),
                onboardingSlides
            )

        // Fade animation
        val animation = AlphaAnimation(0.0f, 1.0f)

        // Sets the first slide's text directly, because the page listener below only runs on later
        // page changes. An empty slide list throws here.
        binding.btnNext.text = onboardingSlides[0].buttonText

        val pager = binding.onboardingPager
        pager.adapter = slidePagerAdapter

        if (animate) {
            pager.animation = animation
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Keeps the button label in step with whichever slide is now shown.
                binding.btnNext.text = onboardingSlides[position].buttonText

                setPreviousButtonVisibility(position)

                // Animation of the indicator
                binding.indicator.selectPage(position, true)
            }
        })

        binding.indicator.attachToViewPager(pager)
        binding.btnNext.setOnClickListener {
            nextStep()
        }
        binding.btnPrevious.setOnClickListener {
            previousStep()
        }
        binding.toolbar.setNavigationOnClickListener {
            onDismissDialogClicked()
            this.dismiss()
        }
    }

    /**
     * The callback fires before the last-slide check. With 3 slides, a click on index 1 reports 1
     * and moves to 2. A click on index 2 reports 2, then calls the finish callback and dismisses.
     */
    private fun nextStep() {
        val currentSlide = binding.onboardingPager.currentItem
        onNextStepButtonClicked(currentSlide)
        if (currentSlide == onboardingSlides.size - 1) {
            onFinishButtonClicked()
            this.dismiss()
        } else {
            binding.onboardingPager.currentItem = currentSlide + 1
        }
    }

    private fun previousStep() {
        // On the first slide the click does nothing.
        if (binding.onboardingPager.currentItem > 0) {
            binding.onboardingPager.currentItem = binding.onboardingPager.currentItem - 1
        }
    }

    /**
     * On the first slide the previous button is hidden and the next button spans the full width.
     * On any other slide both buttons show and the next button wraps its content. The alpha change
     * animates over 1000 ms, while the visibility switch takes effect at once.
     */
    internal fun setPreviousButtonVisibility(position: Int) {
        if (position == 0) {
            binding.btnPrevious.animate().alpha(0.1f).duration = 1000
            binding.btnPrevious.visibility = View.GONE
            binding.btnNext.layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            binding.btnPrevious.animate().alpha(1.0f).duration = 1000
            binding.btnPrevious.visibility = View.VISIBLE
            binding.btnNext.layoutParams.width =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun setupScreenAnimation() {
        // Without a dialog window there is nothing to animate. The animation style is written into
        // the window's existing attributes object.
        val window = dialog?.window ?: return
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.windowAnimations = R.style.SumUpOnboardingDialogAnimation
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = SumupOnboardingPaginationBinding.inflate(LayoutInflater.from(this.context))
        // Tablets get the rounded-corners style and other devices get the full-screen style.
        val size = if (isTablet) {
            R.style.SumUpRoundedCornersDialog
        } else {
            R.style.SumUpFullScreenDialog
        }
        val dialog = AlertDialog.Builder(requireContext(), size)
            .setView(binding.root).create()

        return dialog
    }

    fun show(manager: FragmentManager) {
        // The class name serves as the fragment tag.
        super.show(manager, SumUpOnboardingPaginationDialog::class.java.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (animate) setupScreenAnimation()
        initUI()
    }

    /**
     * Returns the view that onCreateDialog already set as the dialog's content.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = binding.root
}
