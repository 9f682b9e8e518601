/*
 * Runs as a JUnit test that launches the app, lets it settle, then prints the reached activity's
 * name and its visible texts, plus the latest showing dialog and the latest toast. printTexts
 * walks the view tree depth first, so the output follows layout order.
 */
package kr.co.bralenor.hyundaiev;


import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 앱의 시작: 폰처럼 매니페스트의 런처 인텐트로 앱을 띄우고, 도달한 화면이 보여주는 것을 출력합니다.
 * API 서버 대역을 함께 띄우며, 폰은 권한을 허용했고 루팅되지 않았습니다 (테스트와 같은 대역).
 * 실행: mvn -q -Pstart test
 */
public class Start extends TestHost {

    @Test
    public void start() throws Exception {
        System.out.println("API 서버 대역: " + server.url());

        Activity activity = launch().get();
        settle();

        System.out.println("화면: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so isShowing filters it
        // out.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("다이얼로그:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("토스트: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty field prints its hint in brackets. When the hint is null too, the text
            // becomes "[null]" and the line is dropped.
            if (text.isEmpty()) text = "[" + textView.getHint() + "]";
            if (!text.equals("[null]")) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
