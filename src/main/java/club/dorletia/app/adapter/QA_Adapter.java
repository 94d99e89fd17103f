/*
 * Shows question-and-answer rows of title and content, and makes web links inside the content open
 * through CustomUrlSpan. Each bind sets the text first and then reworks its link spans in
 * interceptHyperLink.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.QAInfo;
import club.dorletia.app.utils.CustomUrlSpan;

import java.util.List;

public class QA_Adapter extends BaseAdapter {

    Context context;
    List<QAInfo> data;

    public QA_Adapter(Context context, List<QAInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.adapter_qa, null);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }


        holder.tv_title.setText(data.get(position).getTitle());
        holder.tv_content.setText(data.get(position).getContent());
        // Must run after setText, since it reads the content back from the view.
        interceptHyperLink(holder.tv_content);

        return view;
    }

    class ViewHolder {
        TextView tv_title, tv_content;
    }

    private void interceptHyperLink(TextView view) {

        // LinkMovementMethod makes clickable spans in the text respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = view.getText();

        // Only text carrying spans is processed. Text without any URLSpan returns early and is
        // left as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) view.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            // New spans are added to a copy built from the text, which then replaces the view's
            // text as a whole.
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0 || url.indexOf("www") == 0) {
                    style.setSpan(new CustomUrlSpan(context, url), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            view.setText(style);
        }
    }
}
