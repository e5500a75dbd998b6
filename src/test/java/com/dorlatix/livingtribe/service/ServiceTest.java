/*
 * Opens the service tab's FAQ and chat screens via fromTab. The FAQ's expandable list is checked
 * against /app/faq after being laid out at a fixed size; arrow icons are compared by the resource
 * id the drawable came from, and one question is expanded and folded back. The chat checks that
 * the send button tracks the input, that one question yields a three-item conversation, and that
 * the number in the answer is a clickable span starting a dial intent.
 */
package com.dorlatix.livingtribe.service;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ and the service chat, opened from the main window's 服务 tab. */
public class ServiceTest extends AppTestBase {

    /**
     * Exact 720x1100 measure and layout so the list creates children. It must run again after
     * every expand or collapse, or getChildAt would still show the old rows.
     */
    private static void layout(ViewGroup v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1100);
    }

    /**
     * Returns the resource id the arrow's drawable was created from, as recorded by Robolectric's
     * drawable shadow. Icons are therefore compared against R.mipmap ids instead of bitmaps.
     */
    private static int arrow(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.expandable_head_arrow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void faqShowsServerQuestionsAndExpandsToAnswer() throws Exception {
        BaseActivity a = fromTab(R.id.main_tab_service, R.id.fragment_service_item_commonproblem);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.fragment_commonproblem_list);
        // The adapter appears only once the questions have arrived, so the count check below
        // cannot run earlier.
        waitFor(() -> list.getExpandableListAdapter() != null);
        JsonArray faq = json("/app/faq").getAsJsonArray();
        assertEquals("常见问题", text(a, R.id.base_title));
        // Every group is collapsed here, so the list count equals the number of questions.
        assertEquals(faq.size(), list.getCount());
        layout(list);
        for (int i = 0; i < 2; i++) {
            assertEquals(faq.get(i).getAsJsonObject().get("question").getAsString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.expandable_head_tv)).getText().toString());
            assertEquals(R.mipmap.icon_down_arrow, arrow(list.getChildAt(i)));
        }
        // A question expands to its answer under it, its arrow up; clicked again it folds back.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        layout(list);
        // Expanding adds exactly one child row, so question 1's answer sits at position 2,
        // directly under it.
        assertEquals(faq.size() + 1, list.getCount());
        assertEquals(faq.get(1).getAsJsonObject().get("answer").getAsString(),
                ((TextView) list.getChildAt(2).findViewById(R.id.answer)).getText().toString());
        assertEquals(R.mipmap.icon_up_arrow, arrow(list.getChildAt(1)));
        // Only the clicked group's arrow changes.
        assertEquals(R.mipmap.icon_down_arrow, arrow(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        layout(list);
        // A second click on the same group folds it back to one row per question.
        assertEquals(faq.size(), list.getCount());
        assertEquals(R.mipmap.icon_down_arrow, arrow(list.getChildAt(1)));
    }

    @Test
    public void chatAnswersWithServiceNumberThatDials() {
        BaseActivity a = fromTab(R.id.main_tab_service, R.id.fragment_service_item_service);
        EditText input = (EditText) a.findViewById(R.id.input_question);
        Button send = (Button) a.findViewById(R.id.button_submit_question);
        ListView chat = (ListView) a.findViewById(R.id.listView_chat);
        // Send stays disabled while the input is empty.
        assertFalse(send.isEnabled());
        input.setText("怎样退款？");
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending clears the input, and with it the button is disabled again.
        assertEquals("", input.getText().toString());
        assertFalse(send.isEnabled());
        ListAdapter ad = chat.getAdapter();
        // The conversation holds three items: an initial item, which must not show the text
        // "init", the question, and the answer.
        assertEquals(3, ad.getCount());
        assertFalse(texts(ad.getView(0, null, chat)).contains("init"));
        assertEquals("怎样退款？", texts(ad.getView(1, null, chat)).trim());
        TextView answer = (TextView) ad.getView(2, null, chat).findViewById(R.id.service_answer_1);
        String number = a.getString(R.string.customer_service_number);
        // The expected answer is built from the string resource, so it follows the resource's
        // value.
        assertEquals("请联系客服" + number + "。", answer.getText().toString());
        Spanned s = (Spanned) answer.getText();
        // The first ClickableSpan must cover exactly the number and nothing around it.
        ClickableSpan span = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals(number, s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        // Calling onClick directly stands in for a tap; the result is ACTION_DIAL, which opens the
        // dialer rather than placing a call.
        span.onClick(answer);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }
}
