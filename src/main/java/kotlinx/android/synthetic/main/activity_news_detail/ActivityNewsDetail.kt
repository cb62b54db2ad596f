package kotlinx.android.synthetic.main.activity_news_detail

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R

// The view of activity_news_detail that NewsDetailActivity reads as a synthetic property.
val Activity.contentRv: RecyclerView get() = findViewById(R.id.contentRv)
