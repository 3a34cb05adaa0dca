/*
 * Gives a ViewPager2 one MediaItemFragment per media item and passes the item's fields to it
 * through an argument bundle. updateMediaViews swaps the list and asks the pager to rebind.
 * getItemId and containsItem both key pages on the item's hashCode, so FragmentStateAdapter can
 * tell which saved fragments still match an item.
 */
package app.lottery

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norrator.base.BaseAdFragment.MessageDialogListener
import com.norrator.room.MediaItem

class MediaPagerAdapter(
    fragment: Fragment,
    private var mediaViews: List<MediaItem>,
    private val navigationHandler: MessageDialogListener
): FragmentStateAdapter(fragment) {

    override fun getItemCount() = mediaViews.size

    override fun createFragment(position: Int): Fragment {
        val fragment = MediaItemFragment(navigationHandler)
        val bundle = Bundle()
        // Each fragment gets only strings through its arguments, while every page shares the same
        // navigationHandler instance.
        mediaViews[position].run {
            bundle.putString("_media_view_type", type)
            bundle.putString("_media_view_source", source)
            bundle.putString("_media_text_desc", description)
            bundle.putString("_media_view_url", url)
            bundle.putString("_media_view_con", con)
        }
        fragment.arguments = bundle
        return fragment
    }

    /**
     * A page is known by its item, not its position, so a changed item gets a new fragment while
     * an unchanged one keeps its page.
     */
    override fun getItemId(position: Int) = mediaViews[position].hashCode().toLong()

    /**
     * This must use the same hashCode rule as getItemId, or the pager keeps or discards fragments
     * that do not match the current list.
     */
    override fun containsItem(itemId: Long) = mediaViews.any { it.hashCode().toLong() == itemId }

    @SuppressLint("NotifyDataSetChanged")
    fun updateMediaViews(mediaViews: List<MediaItem>) {
        this.mediaViews = mediaViews
        // After a full rebind the pager asks for the ids again and reuses fragments whose id still
        // appears in the new list.
        notifyDataSetChanged()
    }
}
