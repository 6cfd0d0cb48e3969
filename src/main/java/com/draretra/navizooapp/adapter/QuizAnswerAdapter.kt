/*
 * Lists the answers to one quiz question and hands the tapped answer object to a
 * QuizAnswerClickListener. Each row's letter and coloured background come from its position, not
 * from the answer data. Rows 0 to 3 are labelled A: to D:, and any later row has no label. The six
 * backgrounds are indexed directly by position, so binding supports at most six rows. The adapter
 * works on the caller's list, and changeDataList replaces its contents in place.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.QuizQuestionAnswer
import com.draretra.navizooapp.interfacy.QuizAnswerClickListener
import java.util.Locale

class QuizAnswerAdapter(list: ArrayList<QuizQuestionAnswer>, clickListener: QuizAnswerClickListener, context: Context) : RecyclerView.Adapter<QuizAnswerAdapter.QuizAnswerViewHolder>() {

    private var dataList: ArrayList<QuizQuestionAnswer> = list
    /**
     * Fixed set of six backgrounds, in order: row 0 gets orange and row 5 gets blue-grey. A
     * seventh row would throw IndexOutOfBoundsException when bound.
     */
    private var colorBackgroundList: ArrayList<Int> = ArrayList()
    private var listener: QuizAnswerClickListener = clickListener
    private var mContext: Context = context

    init {
        colorBackgroundList.add(R.drawable.zoo_orange_background)
        colorBackgroundList.add(R.drawable.zoo_yellow_background)
        colorBackgroundList.add(R.drawable.zoo_red_background)
        colorBackgroundList.add(R.drawable.zoo_blue_background)
        colorBackgroundList.add(R.drawable.zoo_purple_background)
        colorBackgroundList.add(R.drawable.zoo_bluegrey_background)
    }

    inner class QuizAnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val parentLayout: RelativeLayout = itemView.findViewById(R.id.rl_parent)
        val answerTextView: TextView = itemView.findViewById(R.id.tv_answer)
        val answerLetterTextView: TextView = itemView.findViewById(R.id.tv_answer_letter)

        init {
            itemView.setOnClickListener(this)
            // Runs once per holder when it is created, not on each bind, so the locale is read
            // when the view is created.
            checkChineseLanguage()
        }

        override fun onClick(view: View?) {
            // A row tapped between a data change and the next layout has no position yet.
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onQuizAnswerClick(dataList[adapterPosition])
        }

        private fun checkChineseLanguage() {
            val locale = Locale.getDefault()
            // Only the language code is compared, so every Chinese locale variant matches. The
            // font goes only on the answer text, not on the letter.
            if (locale.language == "zh") {
                val typeFace = ResourcesCompat.getFont(mContext, R.font.notosanscjkjp_black)
                answerTextView.typeface = typeFace
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizAnswerViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_quiz_answer_item, parent, false)
        return QuizAnswerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: QuizAnswerViewHolder, position: Int) {
        holder.answerLetterTextView.text = getAnswerLetter(position)
        holder.answerTextView.text = dataList[position].name

        // Reads a background from the fixed list by position, so the same slot always gets the
        // same colour, whatever the answer is.
        holder.parentLayout.setBackgroundResource(colorBackgroundList[position])
    }

    /**
     * Clears before adding, so passing dataList itself would leave the list empty.
     */
    fun changeDataList(newDataList: ArrayList<QuizQuestionAnswer>) {
        dataList.clear()
        dataList.addAll(newDataList)
        notifyDataSetChanged()
    }

    /**
     * Maps a position to a label. For example, position 2 gives "C:", and position 4 or higher
     * gives an empty string.
     */
    private fun getAnswerLetter(position: Int) : String {
        return when(position) {
            0 -> "A:"
            1 -> "B:"
            2 -> "C:"
            3 -> "D:"
            else -> ""
        }
    }

}
