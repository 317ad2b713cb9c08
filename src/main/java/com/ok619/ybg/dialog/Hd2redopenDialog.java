/*
 * Full-screen result dialog that shows the station name, brand image and message, and shows the
 * amount from hbje only when it is not empty. btn1 opens a web page for the current uid in a
 * WebFragment, and btn2 closes the dialog.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.util.M;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;

public class Hd2redopenDialog extends Dialog{
	private TextView tipmsg ;
	private TextView redmoney ;
	public Hd2redopenDialog(final LJActivity context, LJJson json, LJDo ljdo) {
		super(context, R.style.Dialog_Fullscreen  );
		setContentView(R.layout.dialog_hd2redopen);
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is not dismissed here, so it is still showing when the user comes
				// back from the page.
				context.jumpLJActivity(WebFragment.class,
						WebFragment.getWebJson( "app/ybg/weixin/yeindex.jsp?uid="
								+ M.localInfo.getUid()));
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		((TextView)findViewById(R.id.jyzmc)).setText( json.get("name"));
		ImageView img = findViewById(R.id.img) ;
		CommonUtil.setYzppImg(context,img,json.get("brand") ) ;
	    tipmsg = findViewById(R.id.tipmsg) ;
	    redmoney = findViewById(R.id.redmoney) ;
	    // An empty amount hides the view entirely rather than showing blank text.
	    if(CommonUtil.isNotEmpty(json.get("hbje"))){
	    	redmoney.setVisibility(View.VISIBLE);
	    	redmoney.setText(json.get("hbje"));
	    }else{
	    	redmoney.setVisibility(View.GONE);
	    }
		tipmsg.setText( json.get("msg")) ;
	}

}
