package com.garlenor.nanshanbbx

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * 书架适配器（3列网格的封面格子）；点击：SDK书籍进入SDK阅读，本地书籍进入阅读页
 */
class BookAdapter(
    private val list: List<Book>,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<BookAdapter.BookVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookVH =
        BookVH(LayoutInflater.from(parent.context).inflate(R.layout.item_bookshelf, parent, false))

    override fun onBindViewHolder(holder: BookVH, position: Int) {
        val book = list[position]
        holder.tvTitle.text = book.title
        // Glide is tied to the item view, so the request follows that view; the placeholder shows
        // while the cover loads.
        Glide.with(holder.itemView)
            .load(book.coverUrl)
            .placeholder(R.drawable.img_book_cover)
            .into(holder.ivCover)
        holder.itemView.setOnClickListener {
            val ctx = holder.itemView.context
            if (book.source == "SDK") {
                // 阅读器关闭后刷新书架（收藏可能已变化）
                ContentSDKIntegration.openNovelByStoryId(ctx, book.url.removePrefix("sdk://")) { onChanged() }
            } else {
                ctx.startActivity(Intent(ctx, ReadActivity::class.java).putExtra("book_data", book))
            }
        }
    }

    override fun getItemCount() = list.size

    class BookVH(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val ivCover: ImageView = v.findViewById(R.id.iv_cover)
    }
}
