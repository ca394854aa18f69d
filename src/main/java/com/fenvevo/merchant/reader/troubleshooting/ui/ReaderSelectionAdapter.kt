/*
 * Shows a list of reader types, where each row has a marketing name, an icon and a click that
 * reports the type back. ListAdapter diffs each submitted list with DiffCallback, and rows pull
 * their text and drawable from the two use cases on every bind. The view holder is inner so it can
 * reach the use cases and click listener held by the adapter.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.merchant.reader.databinding.SumupItemReaderBinding
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderSelectionIconUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase

class ReaderSelectionAdapter(
    private var getReaderSelectionIconUseCase: GetReaderSelectionIconUseCase,
    private var getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase,
    private val onReaderClickedListener: (reader: Reader.Type) -> Unit
) : ListAdapter<Reader.Type, ReaderSelectionAdapter.CompatibilityCheckViewHolder>(DiffCallback()) {
    override fun onBindViewHolder(
        holder: CompatibilityCheckViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CompatibilityCheckViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root's layout params apply.
        val binding = SumupItemReaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CompatibilityCheckViewHolder(binding)
    }

    inner class CompatibilityCheckViewHolder(
        private val binding: SumupItemReaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Runs on every bind, including for recycled holders, so each call overwrites the name,
         * icon and listener left by the previous reader.
         */
        fun bind(reader: Reader.Type) {
            with(binding) {
                tvReaderName.text = getReaderMarketingNameUseCase(reader)
                // getReaderSelectionIconUseCase must return a drawable resource id that resolves
                // in the row's context.
                ivReaderIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        root.context,
                        getReaderSelectionIconUseCase(reader)
                    )
                )

                // The lambda captures this bind's reader, so a click reports the type currently
                // shown.
                root.setOnClickListener { onReaderClickedListener.invoke(reader) }
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Reader.Type>() {
        override fun areItemsTheSame(
            oldItem: Reader.Type,
            newItem: Reader.Type
        ): Boolean {
            // Reader.Type has an ordinal, so it is an enum, and equal ordinals mean the same
            // constant. For example, if both the old and new lists hold the first constant, that
            // row is kept.
            return oldItem.ordinal == newItem.ordinal
        }

        override fun areContentsTheSame(
            oldItem: Reader.Type,
            newItem: Reader.Type
        ): Boolean {
            // For enum constants, equality is identity, so this gives the same answer as
            // areItemsTheSame and no kept row is reported as changed.
            return oldItem == newItem
        }
    }
}
