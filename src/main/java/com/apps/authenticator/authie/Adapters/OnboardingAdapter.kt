/*
 * Feeds the onboarding pager one page per OnboardingItems entry. RecyclerView creates a holder per
 * page view and calls bind with the entry at that position, which sets the image, title and
 * description.
 */
package com.apps.authenticator.authie.Adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Models.OnboardingItems
import com.apps.authenticator.authie.databinding.OnboardingViewPagerBinding

class OnboardingAdapter(private val items: List<OnboardingItems>) :
    RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder>() {

    inner class OnboardingViewHolder(private val binding: OnboardingViewPagerBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: OnboardingItems) {
            binding.onboardingImage.setImageResource(item.image)
            binding.title.setText(item.title)
            binding.description.setText(item.description)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingViewHolder {
        // The parent is passed only for layout parameters, with attachToRoot false, because
        // RecyclerView adds the view to the parent itself.
        val binding = OnboardingViewPagerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return OnboardingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OnboardingViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
