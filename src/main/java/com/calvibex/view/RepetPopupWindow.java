/*
 * A popup that lets the user toggle rows of a list and reports the choices as a string of '0' and
 * '1' characters, one per list position. setRepetTag must run before any row is tapped: it fills
 * m_repet, which the row click handler edits in place by position, and gives the adapter the same
 * string so rows start with their ticks shown. The sure button passes m_repet's text to the
 * listener and closes the popup; cancel, or a release above the pop_layout area, closes it without
 * reporting.
 */
package com.calvibex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvibex.adapter.RepetAdapter;
import com.calvibex.light.R;

public class RepetPopupWindow extends PopupWindow {

    private View m_menuView;
    private Button m_cancel = null;
    private Button m_sure = null;
    private ListView m_listView = null;
    private RepetAdapter m_repetAdapter = null;
    /**
     * Empty until setRepetTag runs; setCharAt on an index beyond its length throws
     * StringIndexOutOfBoundsException.
     */
    private StringBuffer m_repet = new StringBuffer();
    private RepetPopopWindowListener m_repetPopopWindowListener = null;

    public void setRepetPopopWindowListener(RepetPopopWindowListener repetPopopWindowListener){
        m_repetPopopWindowListener = repetPopopWindowListener;
    }

    public RepetPopupWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        m_menuView = inflater.inflate(R.layout.repet_alert_dialog, null);

        m_listView = (ListView) m_menuView.findViewById(R.id.repet_listView);
        m_repetAdapter = new RepetAdapter(context);
        m_listView.setAdapter(m_repetAdapter);
        m_repetAdapter.notifyDataSetChanged();
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tick's visibility is the row's checked state, and toggling it flips the
                // character at the same index: tapping row 2 of "0000000" gives "0010000".
                ImageView imageView = (ImageView)view.findViewById(R.id.check_on);

                if(imageView.getVisibility() == View.GONE){
                    imageView.setVisibility(View.VISIBLE);
                    m_repet.setCharAt(position, '1');
                }else{
                    imageView.setVisibility(View.GONE);
                    m_repet.setCharAt(position, '0');
                }

            }
        });


        setContentView(m_menuView);
        m_cancel = (Button) m_menuView.findViewById(R.id.cancel);
        m_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        m_sure = (Button) m_menuView.findViewById(R.id.sure);
        m_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_repetPopopWindowListener != null){
                    // Reports the buffer as edited so far; with no listener set the popup just
                    // closes.
                    m_repetPopopWindowListener.sure(m_repet.toString());
                }
                dismiss();
            }
        });
        //设置弹出窗体的宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //m_menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        m_menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches on the whole content view land here; a release whose y is above the top
                // of pop_layout, the dimmed region, dismisses, and every touch is consumed.
                int height = m_menuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });


    }

    /**
     * A null or empty tag becomes seven zeros, otherwise the tag is used as given; the buffer is
     * appended to, not replaced, so a second call concatenates onto the first.
     */
    public void setRepetTag(String repetTag){

        if(repetTag == null){
            m_repet.append("0000000");
        }else if (repetTag != null && repetTag.length() == 0) {
            m_repet.append("0000000");
        }else{
            m_repet.append(repetTag);
        }
        m_repetAdapter.setRepetTag(m_repet.toString());
        m_repetAdapter.notifyDataSetChanged();
    }


    public interface RepetPopopWindowListener{
        public void sure(String repet);
    }
}
