/*
 * Shows each Locale's name as a row in a RecyclerView and reports taps through a callback the
 * owner assigns after construction.
 */
package live.awaaz.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import live.awaaz.android.R
import live.awaaz.models.Locale

class LocaleAdapter(private val locales: List<Locale>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, taps on rows do nothing.
     */
    var onLocalePicked: ((Locale) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates LocaleViewHolder, so this check always passes here.
        if (holder is LocaleViewHolder) {
            val locale = locales[position]
            holder.name.text = locale.name
            // The listener is set again on every bind, so a recycled row reports the locale it now
            // shows.
            holder.name.setOnClickListener { onLocalePicked?.invoke(locale) }
        }
    }

    override fun getItemCount(): Int = locales.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            LocaleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_item_locale, parent, false))

    private class LocaleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvLocaleName)
    }
}
