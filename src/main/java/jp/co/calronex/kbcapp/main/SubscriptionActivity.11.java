package jp.co.calronex.kbcapp.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;

/**
 * Subscription (application) form screen. Which input sections appear and which are required is
 * driven by selectData, where the text "1" means on.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    /**入力データおよび登録画面用データを保持するハンドラ */
    SubscriptionInfoData selectData;
    String presentName;
    String surveyTitle;

    LinearLayout photoLayoutParent, keywordLayout;
    LinearLayout furiganaLayout, nicnameLayout, mailLayout, phoneLayout;
    LinearLayout ageLayout, sexLayout, bloodLayout;
    LinearLayout presentLayout;
    LinearLayout impressionLayout;
    LinearLayout surveyLayout;
    LinearLayout emailOptInLayout;

    boolean isPhotoDisp, isPhotoReq;
    boolean isKeywordDisp, isKeywordReq;
    boolean isFuriganaDisp, isFuriganaReq;
    boolean isNicnameDisp, isNicnameReq;
    boolean isMailDisp, isMailReq;
    boolean isTelDisp, isTelReq;
    boolean isAgeDisp, isAgeReq;
    boolean isSexDisp, isSexReq;
    boolean isBloodDisp, isBloodReq;
    boolean isEmailOptInDisp, isEmailOptInReq;
    boolean isPresentDisp, isPresentReq;
    boolean isImpressionDisp, isImpressionReq;
    boolean isSurveyDisp, isSurveyReq;
    boolean isOccupationDisp, isOccupationReq;
    boolean isIncomeDisp, isIncomeReq;
    boolean isStructureDisp, isStructureReq;
    boolean isHousingDisp, isHousingReq;
    boolean isGenerationDisp, isGenerationReq;
    boolean isInterestDisp, isInterestReq;
    boolean isHobbyDisp, isHobbyReq;

    /**
     * Applies the server flags to the form: each section is shown only when its use_* value is
     * exactly "1", and any other value, including null, hides it. The matching is*Disp fields are
     * set as a side effect and hold the result for later code.
     */
    private void setVisible() {
        /* 可否に応じて表示・非表示を制御する */
        String viewtext = selectData.getViewtext();
        String link_url = selectData.getLink_url();

        // The description area appears when either the text or the link is present. Each child
        // view is shown only for its own non-empty value.
        if (!viewtext.equals("") || !link_url.equals("")) {
            if (!viewtext.equals("")) {
                TextView ssDescriptionText = (TextView) findViewById(R.id.ssDescriptionText);
                ssDescriptionText.setText(viewtext);
                ssDescriptionText.setVisibility(View.VISIBLE);
            }

            if (!link_url.equals("")) {
                String link_label = selectData.getLink_label();

                StringBuilder builder = new StringBuilder();
                builder.append("<a href=\"");
                builder.append(link_url);
                builder.append("\">");
                // With no label, the URL itself is shown, escaped so it reads as plain text. A
                // non-empty label is appended without escaping, so any markup in it is interpreted
                // by Html.fromHtml.
                if (link_label.equals("")) {
                    builder.append(Html.escapeHtml(link_url));
                } else {
                    builder.append(link_label);
                }
                builder.append("</a>");

                String linkText = builder.toString();
                Spanned spanned;
                // The one-argument fromHtml is deprecated from API 24 (N). Passing
                // FROM_HTML_MODE_LEGACY keeps the same parsing on newer devices.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    spanned = Html.fromHtml(linkText, Html.FROM_HTML_MODE_LEGACY);
                }else{
                    spanned = Html.fromHtml(linkText);
                }

                TextView subscriptionLink = (TextView) findViewById(R.id.subscriptionLink);
                subscriptionLink.setText(spanned);
                // Without LinkMovementMethod, the URLSpan is styled as a link but tapping it does
                // nothing.
                subscriptionLink.setMovementMethod(LinkMovementMethod.getInstance());
                subscriptionLink.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.subscriptionDescriptionLayout).setVisibility(View.VISIBLE);
        }

        /* トップ画像 */
        String top_img = selectData.getTop_img();
        String google_storage_path = selectData.getGoogle_storage_path();
        // A top image value of the literal text "null" is treated the same as an empty one, so no
        // image load is attempted for it.
        if (!"".equals(top_img) && !"null".equals(top_img)) {
            loadThumbImageWithHourCheck(top_img, google_storage_path);
        }

        /* フリーテキスト */
        if ("1".equals(selectData.getUse_free_text())) {
            TextView freeText = (TextView)findViewById(R.id.subscription_free_text);
            freeText.setVisibility(View.VISIBLE);
            freeText.setText(selectData.getFree_text());
        }

        /* 写真 */
        isPhotoDisp = "1".equals(selectData.getUse_pic());
        // When photos are enabled, the whole attachment area is shown. Each permission flag
        // (per_pic, per_mov, per_file) then hides its own select buttons unless it is "1".
        if (isPhotoDisp) {
            photoLayoutParent.setVisibility(View.VISIBLE);

            // 写真の選択可否。1以外の場合は選択ボタンを非表示にする
            if (!"1".equals(selectData.getPer_pic())) {
                // The 15 photo, movie and file slots each have their own button. A disallowed type
                // must be hidden in every slot. The buttons are never set back to VISIBLE here, so
                // this relies on them starting visible in the layout.
                findViewById(R.id.ssBtnPhotoSelect).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect2).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect3).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect4).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect5).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect6).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect7).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect8).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect9).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect10).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect11).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect12).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect13).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect14).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect15).setVisibility(View.GONE);
            }

            // 動画
            if (!"1".equals(selectData.getPer_mov())) {
                findViewById(R.id.ssBtnMovieSelect).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect2).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect3).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect4).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect5).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect6).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect7).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect8).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect9).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect10).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect11).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect12).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect13).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect14).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect15).setVisibility(View.GONE);
            }

            // ファイル
            if (!"1".equals(selectData.getPer_file())) {
                findViewById(R.id.ssBtnFileSelect).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect2).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect3).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect4).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect5).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect6).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect7).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect8).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect9).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect10).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect11).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect12).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect13).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect14).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect15).setVisibility(View.GONE);
            }
        } else {
            photoLayoutParent.setVisibility(View.GONE);
        }

        /* キーワード */
        isKeywordDisp = "1".equals(selectData.getUse_keyword());

        if (isKeywordDisp) {
            keywordLayout.setVisibility(View.VISIBLE);
        } else {
            keywordLayout.setVisibility(View.GONE);
        }

        /* フリガナ */
        isFuriganaDisp = "1".equals(selectData.getUse_furigana());

        if (isFuriganaDisp) {
            furiganaLayout.setVisibility(View.VISIBLE);
        } else {
            furiganaLayout.setVisibility(View.GONE);
        }

        /* ニックネーム */
        isNicnameDisp = "1".equals(selectData.getUse_nickname());

        if (isNicnameDisp) {
            nicnameLayout.setVisibility(View.VISIBLE);
        } else {
            nicnameLayout.setVisibility(View.GONE);
        }

        /* メールアドレス */
        isMailDisp = "1".equals(selectData.getUse_mailaddress());

        if (isMailDisp) {
            mailLayout.setVisibility(View.VISIBLE);
        } else {
            mailLayout.setVisibility(View.GONE);
        }

        /* 電話番号 */
        isTelDisp = "1".equals(selectData.getUse_tel());

        if (isTelDisp) {
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        /* 年齢 */
        isAgeDisp = "1".equals(selectData.getUse_age());

        if (isAgeDisp) {
            ageLayout.setVisibility(View.VISIBLE);
        } else {
            ageLayout.setVisibility(View.GONE);
        }

        /* 性別 */
        isSexDisp = "1".equals(selectData.getUse_sex());

        if (isSexDisp) {
            sexLayout.setVisibility(View.VISIBLE);
        } else {
            sexLayout.setVisibility(View.GONE);
        }

        /* 血液型 */
        isBloodDisp = "1".equals(selectData.getUse_blood());

        if (isBloodDisp) {
            bloodLayout.setVisibility(View.VISIBLE);
        } else {
            bloodLayout.setVisibility(View.GONE);
        }

        /* プレゼントの要望 */
        isPresentDisp = "1".equals(selectData.getUse_present());

        if (isPresentDisp) {
            presentLayout.setVisibility(View.VISIBLE);
        } else {
            presentLayout.setVisibility(View.GONE);
        }

        /* 感想 */
        isImpressionDisp = "1".equals(selectData.getUse_impression());

        if (isImpressionDisp) {
            impressionLayout.setVisibility(View.VISIBLE);
        } else {
            impressionLayout.setVisibility(View.GONE);
        }

        /* アンケート */
        isSurveyDisp = "1".equals(selectData.getUse_survey());
        if (isSurveyDisp) {
            surveyLayout.setVisibility(View.VISIBLE);
            // The survey layout is built only when the survey is displayed, so a hidden survey
            // never creates its views.
            createSurveyLayout();
        } else {
            surveyLayout.setVisibility(View.GONE);
        }

        /* 広告/キャンペーンメールの受信 */
        isEmailOptInDisp = "1".equals(selectData.getUse_email_opt_in());
        if (isEmailOptInDisp) {
            emailOptInLayout.setVisibility(View.VISIBLE);
        } else {
            emailOptInLayout.setVisibility(View.GONE);
        }

        // Attribute items (occupation, income and the rest) are considered only when this flag is
        // "1".
        boolean isUseZokusei = "1".equals(selectData.getUse_zokusei()); // 属性項目の使用有無（はい・いいえ）

        /* プライバシーポリシ―のリンク */
        findViewById(R.id.privacyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ブラウザの起動
                Uri uri = Uri.parse("https://broadcaster.example/guideline/privacy.php");
                // ACTION_VIEW on an https URI hands it to whatever app handles web links, usually
                // the browser. This screen stays on the back stack.
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        // Attribute sections are only ever switched to VISIBLE, never to GONE, so the layout must
        // start them hidden. When use_zokusei is not "1", their is*Disp fields are not assigned
        // here and keep whatever value they already had.
        if (isUseZokusei) {

            /* プライバシーポリシー */
            findViewById(R.id.subscription_zokusei_privacy).setVisibility(View.VISIBLE);

            /* ご職業/ご職種 */
            isOccupationDisp = "1".equals(selectData.getUse_occupation());
            if (isOccupationDisp) {
                findViewById(R.id.subscriptionOccupation).setVisibility(View.VISIBLE);
            }

            /* 年収 */
            isIncomeDisp = "1".equals(selectData.getUse_income());
            if (isIncomeDisp) {
                findViewById(R.id.subscriptionIncome).setVisibility(View.VISIBLE);
            }

            /* ご家族構成 */
            isStructureDisp = "1".equals(selectData.getUse_structure());
            if (isStructureDisp) {
                findViewById(R.id.subscriptionStructure).setVisibility(View.VISIBLE);
            }

            /* ご住居 */
            isHousingDisp = "1".equals(selectData.getUse_housing());
            if (isHousingDisp) {
                findViewById(R.id.subscriptionHousing).setVisibility(View.VISIBLE);
            }

            /* ご年代 */
            isGenerationDisp = "1".equals(selectData.getUse_generation());
            if (isGenerationDisp) {
                findViewById(R.id.subscriptionGeneration).setVisibility(View.VISIBLE);
            }

            /* ご興味をお持ちの分野 */
            isInterestDisp = "1".equals(selectData.getUse_interest());
            if (isInterestDisp) {
                findViewById(R.id.subscriptionInterest).setVisibility(View.VISIBLE);
            }

            /* ご趣味 */
            isHobbyDisp = "1".equals(selectData.getUse_hobby());
            if (isHobbyDisp) {
                findViewById(R.id.subscriptionHobby).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the required marks. The require_* values are read separately from the use_*
     * values, so a field's is*Req can be true even when its section is hidden. The present,
     * impression and survey titles are also copied to both the input and confirmation screens
     * here.
     */
    private void setRequire() {
        /* 可否に応じて必須・任意を制御する */

        /* 写真 */
        isPhotoReq = "1".equals(selectData.getRequire_pic());
        // A mark with no required flag is set to GONE rather than left as it is, so the result
        // does not depend on the layout default.
        ImageView ssPhotoHissu = (ImageView) findViewById(R.id.ssPhotoHissu);
        if (isPhotoReq) {
            ssPhotoHissu.setVisibility(View.VISIBLE);
        } else {
            ssPhotoHissu.setVisibility(View.GONE);
        }

        /* キーワード */
        isKeywordReq = "1".equals(selectData.getRequire_keyword());
        ImageView ssKeywordHissu = (ImageView) findViewById(R.id.ssKeywordHissu);
        if (isKeywordReq) {
            ssKeywordHissu.setVisibility(View.VISIBLE);
        } else {
            ssKeywordHissu.setVisibility(View.GONE);
        }

        /* フリガナ */
        isFuriganaReq = "1".equals(selectData.getRequire_furigana());
        ImageView ssFuriganaHissu = (ImageView) findViewById(R.id.ssFuriganaHissu);
        if (isFuriganaReq) {
            ssFuriganaHissu.setVisibility(View.VISIBLE);
        } else {
            ssFuriganaHissu.setVisibility(View.GONE);
        }

        /* ニックネーム */
        isNicnameReq = "1".equals(selectData.getRequire_nickname());
        ImageView ssNicNameHissu = (ImageView) findViewById(R.id.ssNicNameHissu);
        if (isNicnameReq) {
            ssNicNameHissu.setVisibility(View.VISIBLE);
        } else {
            ssNicNameHissu.setVisibility(View.GONE);
        }

        /* メールアドレス */
        isMailReq = "1".equals(selectData.getRequire_mailaddress());
        ImageView ssMailHissu = (ImageView) findViewById(R.id.ssMailHissu);
        if (isMailReq) {
            ssMailHissu.setVisibility(View.VISIBLE);
        } else {
            ssMailHissu.setVisibility(View.GONE);
        }

        /* 電話番号 */
        isTelReq = "1".equals(selectData.getRequire_tel());
        ImageView ssTelHissu = (ImageView) findViewById(R.id.ssTelHissu);
        if (isTelReq) {
            ssTelHissu.setVisibility(View.VISIBLE);
        } else {
            ssTelHissu.setVisibility(View.GONE);
        }

        /* 年齢 */
        isAgeReq = "1".equals(selectData.getRequire_age());
        ImageView ssAgeHissu = (ImageView) findViewById(R.id.ssAgeHissu);
        if (isAgeReq) {
            ssAgeHissu.setVisibility(View.VISIBLE);
        } else {
            ssAgeHissu.setVisibility(View.GONE);
        }

        /* 性別 */
        isSexReq = "1".equals(selectData.getRequire_sex());
        ImageView ssSexHissu = (ImageView) findViewById(R.id.ssSexHissu);
        if (isSexReq) {
            ssSexHissu.setVisibility(View.VISIBLE);
        } else {
            ssSexHissu.setVisibility(View.GONE);
        }

        /* 血液型 */
        isBloodReq = "1".equals(selectData.getRequire_blood());
        ImageView ssBloodHissu = (ImageView) findViewById(R.id.ssBloodHissu);
        if (isBloodReq) {
            ssBloodHissu.setVisibility(View.VISIBLE);
        } else {
            ssBloodHissu.setVisibility(View.GONE);
        }

        /* 広告/キャンペーンメールの受信 */
        isEmailOptInReq = "1".equals(selectData.getRequire_email_opt_in());
        ImageView ssEmailOptInHissu = (ImageView) findViewById(R.id.ssEmailOptInHissu);
        if (isEmailOptInReq) {
            ssEmailOptInHissu.setVisibility(View.VISIBLE);
        } else {
            ssEmailOptInHissu.setVisibility(View.GONE);
        }

        /* プレゼントの要望 */
        isPresentReq = "1".equals(selectData.getRequire_present());
        ImageView ssPresentHissu = (ImageView) findViewById(R.id.ssPresentHissu);
        // presentName is kept in a field, so other code can use it after this method runs.
        presentName = selectData.getPresent_name();
        TextView ssPresentText = (TextView) findViewById(R.id.ssPresentText);
        if (isPresentReq) {
            ssPresentHissu.setVisibility(View.VISIBLE);
        } else {
            ssPresentHissu.setVisibility(View.GONE);
        }

        // The present name is set on both the input and confirmation screens, whether or not it is
        // required.
        ssPresentText.setText(presentName);
        ((TextView) findViewById(R.id.ssConfirmPresentText)).setText(presentName);

        /* 感想 */
        isImpressionReq = "1".equals(selectData.getRequire_impression());
        ImageView ssImpressionHissu = (ImageView) findViewById(R.id.ssImpressionHissu);
        String impressionTitle = selectData.getImpression_title();
        TextView ssImpressionText = (TextView) findViewById(R.id.ssImpressionText);
        if (isImpressionReq) {
            ssImpressionHissu.setVisibility(View.VISIBLE);
        } else {
            ssImpressionHissu.setVisibility(View.GONE);
        }

        // The impression title is set on the input and confirmation screens, regardless of the
        // required flag.
        ssImpressionText.setText(impressionTitle);
        ((TextView) findViewById(R.id.ssConfirmImpressionTitle)).setText(impressionTitle);

        /* アンケート */
        isSurveyReq = "1".equals(selectData.getRequire_survey());
        ImageView ssSurveyHissu = (ImageView) findViewById(R.id.ssSurveyHissu);
        // surveyTitle is kept in a field, like presentName.
        surveyTitle = selectData.getSurvey_title();
        TextView ssSurveyTitleText = (TextView) findViewById(R.id.ssSurveyTitleText);
        if (isSurveyReq) {
            ssSurveyHissu.setVisibility(View.VISIBLE);
        } else {
            ssSurveyHissu.setVisibility(View.GONE);
        }

        // The survey title is mirrored to the confirmation screen in the same way.
        ssSurveyTitleText.setText(surveyTitle);
        ((TextView) findViewById(R.id.ssConfirmSurveyTitleText)).setText(surveyTitle);

        boolean isUseZokusei = "1".equals(selectData.getUse_zokusei());
        // Same gate as in setVisible. When it is off, the attribute is*Req fields are left
        // unassigned, and their required marks are only ever turned on, so they must start hidden
        // in the layout.
        if (isUseZokusei) {
            /* ご職業/ご職種 */
            isOccupationReq = "1".equals(selectData.getRequire_occupation());
           if (isOccupationReq) {
                findViewById(R.id.ssOccupationHissu).setVisibility(View.VISIBLE);
            }

            /* 年収 */
            isIncomeReq = "1".equals(selectData.getRequire_income());
            if (isIncomeReq) {
                findViewById(R.id.ssIncomeHissu).setVisibility(View.VISIBLE);
            }

            /* ご家族構成 */
            isStructureReq = "1".equals(selectData.getRequire_structure());
            if (isStructureReq) {
                findViewById(R.id.ssStructureHissu).setVisibility(View.VISIBLE);
            }

            /* ご住居 */
            isHousingReq = "1".equals(selectData.getRequire_housing());
            if (isHousingReq) {
                findViewById(R.id.ssHousingHissu).setVisibility(View.VISIBLE);
            }

            /* ご年代 */
            isGenerationReq = "1".equals(selectData.getRequire_generation());
            if (isGenerationReq) {
                findViewById(R.id.ssGenerationHissu).setVisibility(View.VISIBLE);
            }

            /* ご興味をお持ちの分野 */
            isInterestReq = "1".equals(selectData.getRequire_interest());
            if (isInterestReq) {
                findViewById(R.id.ssInterestHissu).setVisibility(View.VISIBLE);
            }

            /* ご趣味 */
            isHobbyReq = "1".equals(selectData.getRequire_hobby());
            if (isHobbyReq) {
                findViewById(R.id.ssHobbyHissu).setVisibility(View.VISIBLE);
            }
        }
    }
}
