package com.amazon.myhabit.entities;

import android.content.Context;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.quarterdeck.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Selects and renders the buybox policies named in the product JSON, keeping the order given
 * there.
 */
public class BuyboxPolicyBase {

    /** List of BuyboxPolicy class extracted from JSON according to which policies should be displayed  */
    protected List<BuyboxPolicy> selectionPolicies;

    public List<BuyboxPolicy> getSelectionPolicies() {
        return selectionPolicies;
    }

    public void extractSelectionPolicies(JSONObject jsonObject, Map<String, BuyboxPolicy> allPolicies) {
        List<String> policies = getPolicyOrderList(jsonObject);
        selectionPolicies = findSelectionBuyBoxPolicyList(policies, allPolicies);
    }

    /** Extracts the Policies order need to be used */
    protected List<String> getPolicyOrderList(JSONObject jsonObject) {
        // mobileBuyBoxPolicies takes precedence. buyBoxPolicies is used only when the mobile value
        // is empty or missing.
        String policyOrder = jsonObject.optString("mobileBuyBoxPolicies");
        if ((TextUtils.isEmpty(policyOrder)) && (jsonObject.has("buyBoxPolicies"))) {
            policyOrder = jsonObject.optString("buyBoxPolicies");
        }
        // The value is itself a JSON array encoded as a string, for example "[\"a\",\"b\"]". An
        // empty string gives an empty list.
        ArrayList<String> orderList = (TextUtils.isEmpty(policyOrder) ? new ArrayList<String>()
                : (ArrayList<String>) JsonToaster.INSTANCE.parseString(policyOrder,
                        new TypeToken<ArrayList<String>>() {
                        }.getType()));
        return orderList;
    }

    /** Finds out which BuyBoxPolicy should be used on the Policy List */
    protected List<BuyboxPolicy> findSelectionBuyBoxPolicyList(List<String> policies, Map<String, BuyboxPolicy> allPolicies) {
        List<BuyboxPolicy> policyList = new ArrayList<BuyboxPolicy>();
        if ((allPolicies != null) && (policies != null)) {
            boolean shouldIndentTextForAllSelectionPolicies = false;
            for (String policyName : policies) {
                // A name that has no entry in allPolicies yields null and is skipped.
                BuyboxPolicy policy = allPolicies.get(policyName);
                if (policy == null) {
                    continue;
                }
                // if any of the polices have alert message, then all policies should indented text
                if (shouldIndentTextForAllSelectionPolicies
                        || policy.getStyles().contains(TextViewStyleUtil.TextViewStyle.Highlight)) {
                    shouldIndentTextForAllSelectionPolicies = true;
                }
                policyList.add(policy);
            }
            // since we only know whether to indent text after we finish processing, we do second pass to process indentation.
            for (BuyboxPolicy policy : policyList) {
                policy.setIndentPolicy(shouldIndentTextForAllSelectionPolicies);
            }
        }
        return policyList;
    }

    /** Build View for <b>selectionPolicies</b> */
    public List<View> buildDisplayablePolicy(Context ctx, boolean isSoldout) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<View> viewList = new ArrayList<View>();

        SpannedString lineBreak = new SpannedString("\n");
        View view = null;
        TextView tv = null;
        for (BuyboxPolicy policy : selectionPolicies) {
            // Inflated with no parent, so layout params from the root of the XML are not applied.
            view = inflater.inflate(R.layout.buybox_policy, null);
            tv = (TextView) view.findViewById(R.id.detail_page_buybox_policy_textview);

            for (int i = 0; i < policy.getLines().size(); i++) {
                List<DetailPageMessage> line = policy.getLines().get(i);
                for (DetailPageMessage msg : line) {
                    msg.appendStyledTextToTextView(ctx, tv);
                }
                // Lines are separated by newlines, with no newline after the last line. For
                // example, three lines produce two breaks.
                if (i != policy.getLines().size() - 1) {
                    tv.append(lineBreak);
                }
            }

            // Runs after the text is built, so on a sold-out item with hideOnSoldOut the filled
            // view is hidden but still added to the list.
            policy.applyStyleToTextView(ctx, tv, isSoldout);
            viewList.add(view);
        }

        return viewList;
    }

}
