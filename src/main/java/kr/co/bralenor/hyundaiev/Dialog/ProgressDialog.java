package kr.co.bralenor.hyundaiev.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/* #### 요청 중에 보여주는 진행 다이얼로그입니다. 사용자가 취소할 수 없습니다. #### */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
