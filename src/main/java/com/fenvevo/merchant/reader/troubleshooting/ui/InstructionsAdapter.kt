/*
 * Shows a numbered list of troubleshooting instructions in a RecyclerView. ListAdapter diffs each
 * submitted list through DiffCallback, and ViewHolder.bind fills each row from the item at its
 * position.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupItemInstructionBinding
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction

class InstructionsAdapter : ListAdapter<Instruction, InstructionsAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding = SumupItemInstructionBinding.inflate(inflater, parent, false)
        return ViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: SumupItemInstructionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(instruction: Instruction) {
            with(binding) {
                // The number comes from the position, not the item: position 0 shows "1" inside
                // the prefix string.
                tvInstructionNumber.text = root.context.getString(
                    R.string.sumup_bt_instruction_title_prefix,
                    (adapterPosition + 1).toString()
                )
                tvInstructionTitle.text = root.context.getString(instruction.header)
                // A null subHeader clears the text and hides the view, so a recycled row never
                // shows an old description.
                tvInstructionDescription.text = instruction.subHeader?.let { description ->
                    root.context.getString(description)
                }
                tvInstructionDescription.isVisible = instruction.subHeader != null
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Instruction>() {
        override fun areItemsTheSame(oldItem: Instruction, newItem: Instruction): Boolean {
            // Items count as the same when their header resource ids match, so two instructions
            // that share a header are treated as one item when diffing.
            return oldItem.header == newItem.header
        }

        override fun areContentsTheSame(oldItem: Instruction, newItem: Instruction): Boolean {
            // Equality of the whole item decides whether a matched row is rebound.
            return oldItem == newItem
        }
    }
}
