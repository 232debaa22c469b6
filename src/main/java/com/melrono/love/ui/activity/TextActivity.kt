package com.melrono.love.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.WebView
import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class TextActivity:BaseActivity() {
    /**
     * Stays empty unless initData fills it, and an empty value means the WebView loads nothing.
     */
    var cotnent:String=""
    var type:Int=0
    companion object{
        const val TYPE_1=1;
        const val TYPE_2=2;
        const val TYPE_3=3;
        const val TYPE_4=4;
        const val TYPE_5=5;
        const val TYPE_6=6;
        const val TYPE_7=7;
        const val TYPE_8=8;
        /**
         * A null context is silently ignored and nothing is started.
         */
        fun startActivity(context: Context?,type:Int){
            if(context==null){
                return
            }
            val intent:Intent= Intent(context,TextActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
        /**
         * This overload always opens TYPE_4 and carries the title and content extras that the
         * TYPE_4 branch reads.
         */
        fun startActivity(context: Context?,title: String,content:String){
            if(context==null){
                return
            }
            val intent:Intent= Intent(context,TextActivity::class.java)
            intent.putExtra("type",TYPE_4)
            intent.putExtra("title",title)
            intent.putExtra("content",content)
            context.startActivity(intent)
        }
    }
    var appInfo: ApplicationInfo?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this,true)

        // A missing extra gives 0, which matches no branch, so the title is left unchanged and no
        // page loads.
        type=intent.getIntExtra("type",0)
        initView()
        // initData must run before the emptiness check below, because it is what fills cotnent.
        initData()
        if (cotnent.isNotEmpty()) {
            // Web addresses and bundled asset pages are loaded as URLs, anything else is rendered as HTML
            if (cotnent?.startsWith("www") == true||type>TYPE_4) {
                findViewById<WebView?>(R.id.webView)!!.loadUrl(if (cotnent.startsWith("www")) "https://$cotnent" else cotnent)
            } else {
                // With a null encoding, the content string is rendered directly as HTML markup
                // rather than fetched.
                findViewById<WebView?>(R.id.webView)!!.loadData(cotnent, "text/html; charset=UTF-8", null)
            }
        }
    }
    private fun initData() {
        when(type){
            TYPE_1->{
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("企业资质")

            }
            TYPE_2->{
                this.findViewById<DefaultTitleBar?>(R.id.mDefaultTitleBar)!!.setTitleText("用户协议")
                try {
                    // The page address is chosen by the app's label. If this throws, cotnent stays
                    // empty and nothing is loaded.
                    appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    val appName = appInfo?.loadLabel(packageManager).toString() + ""
                    if(appName=="就爱学配音兼职"){
                        cotnent="www.company.example/jaxpyjzyonghu.html"
                    }else if(appName=="就爱学配音兼职赚钱"){
                        cotnent="www.company.example/jaxpyjzzqyonghu.html"
                    }else{
                        cotnent="www.company.example/jaxpyjzzqyonghu.html"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_3->{
                this.findViewById<DefaultTitleBar?>(R.id.mDefaultTitleBar)!!.setTitleText("隐私政策")
                try {
                    appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    val appName = appInfo?.loadLabel(packageManager).toString() + ""
                    if(appName=="就爱学配音兼职"){
                        cotnent="www.company.example/jaxpyjzyingsi.html"
                    }else if(appName=="就爱学配音兼职赚钱"){
                        cotnent="www.company.example/jaxpyjzzqyingsi.html"
                    }else{
                        cotnent="www.company.example/jaxpyjzzqyingsi.html"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_4->{
                var title:String?=intent.getStringExtra("title")
                // The !! throws if the "content" extra is absent. Only the title/content
                // startActivity overload guarantees that extra is present.
                cotnent=intent.getStringExtra("content")!!
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText(title)
            }
            TYPE_5->{
                cotnent="file:///android_asset/content1.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
            TYPE_6->{
                cotnent="file:///android_asset/content2.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
            TYPE_7->{
                cotnent="file:///android_asset/content3.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
            TYPE_8->{
                cotnent="file:///android_asset/content4.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
        }
    }
    private fun initView() {
        // These settings are applied in initView, which runs before any load call in onCreate, so
        // they are already in effect when the page loads.
        findViewById<WebView>(R.id.webView)!!.getSettings().setDefaultTextEncodingName("UTF-8")
        this.findViewById<WebView?>(R.id.webView)!!.setHorizontalScrollBarEnabled(false)
        this.findViewById<WebView?>(R.id.webView)!!.setVerticalScrollBarEnabled(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

}
