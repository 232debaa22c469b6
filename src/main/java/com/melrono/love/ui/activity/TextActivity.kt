/*
 * Shows one text or web page in a WebView, chosen by an integer type passed in the starting
 * Intent. startActivity puts the type into the Intent, and for TYPE_CONTENT also a title and the
 * content. onCreate reads the type, sets up the WebView in initView, and then calls initData,
 * which sets the title bar text and fills content. onCreate then loads content as a URL or as
 * inline HTML, or loads nothing when it is empty.
 */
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
     * Holds the page to show: an address without a scheme, an asset file URL or HTML text. When it
     * is left empty, nothing is loaded.
     */
    var content:String=""
    var type:Int=0
    companion object{
        /**
         * Order matters here. onCreate loads any type above TYPE_CONTENT as a URL, so a new type
         * numbered above 4 would be loaded the same way as the asset pages 5 to 8.
         */
        const val TYPE_QUALIFICATION=1;
        const val TYPE_USER_AGREEMENT=2;
        const val TYPE_PRIVACY_POLICY=3;
        const val TYPE_CONTENT=4;
        const val TYPE_ARTICLE_1=5;
        const val TYPE_ARTICLE_2=6;
        const val TYPE_ARTICLE_3=7;
        const val TYPE_ARTICLE_4=8;
        fun startActivity(context: Context?,type:Int){
            // With a null context, both overloads return without starting anything.
            if(context==null){
                return
            }
            val intent:Intent= Intent(context,TextActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
        /**
         * This overload always opens TYPE_CONTENT and carries the title and content extras that the
         * TYPE_CONTENT branch reads.
         */
        fun startActivity(context: Context?,title: String,content:String){
            if(context==null){
                return
            }
            val intent:Intent= Intent(context,TextActivity::class.java)
            intent.putExtra("type",TYPE_CONTENT)
            intent.putExtra("title",title)
            intent.putExtra("content",content)
            context.startActivity(intent)
        }
    }
    /**
     * Set only by the agreement and policy branches of initData, which use it to read the app
     * label.
     */
    var appInfo: ApplicationInfo?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this,true)

        // With no type extra, the default 0 matches no branch in initData, so the title stays as
        // laid out and content stays empty.
        type=intent.getIntExtra("type",0)
        // initView runs first so the WebView settings are in place before any load.
        initView()
        // initData must run before the emptiness check below, because it is what fills content.
        initData()
        if (content.isNotEmpty()) {
            // Web addresses and bundled asset pages are loaded as URLs, anything else is rendered as HTML
            if (content.startsWith("www")||type>TYPE_CONTENT) {
                findViewById<WebView?>(R.id.webView)!!.loadUrl(if (content.startsWith("www")) "https://$content" else content)
            } else {
                // Reached only for TYPE_CONTENT text that does not start with www, which is shown
                // as UTF-8 HTML.
                findViewById<WebView?>(R.id.webView)!!.loadData(content, "text/html; charset=UTF-8", null)
            }
        }
    }
    private fun initData() {
        when(type){
            TYPE_QUALIFICATION->{
                // This branch only sets the title. content stays empty, so no page is loaded.
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("企业资质")

            }
            TYPE_USER_AGREEMENT->{
                this.findViewById<DefaultTitleBar?>(R.id.mDefaultTitleBar)!!.setTitleText("用户协议")
                try {
                    // The page address is chosen by the app's label. If this throws, content stays
                    // empty and nothing is loaded.
                    appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    // If appInfo is null, the safe call yields null and toString gives the text
                    // "null", which falls to the last branch.
                    val appName = appInfo?.loadLabel(packageManager).toString()
                    // Only an exact match with the first label picks the first page. The second
                    // label and every other label get the same second page.
                    if(appName=="就爱学配音兼职"){
                        content="www.company.example/jaxpyjzyonghu.html"
                    }else if(appName=="就爱学配音兼职赚钱"){
                        content="www.company.example/jaxpyjzzqyonghu.html"
                    }else{
                        content="www.company.example/jaxpyjzzqyonghu.html"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_PRIVACY_POLICY->{
                this.findViewById<DefaultTitleBar?>(R.id.mDefaultTitleBar)!!.setTitleText("隐私政策")
                try {
                    appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    // Uses the same label choice as the agreement branch, here picking between the
                    // two policy pages.
                    val appName = appInfo?.loadLabel(packageManager).toString()
                    if(appName=="就爱学配音兼职"){
                        content="www.company.example/jaxpyjzyingsi.html"
                    }else if(appName=="就爱学配音兼职赚钱"){
                        content="www.company.example/jaxpyjzzqyingsi.html"
                    }else{
                        content="www.company.example/jaxpyjzzqyingsi.html"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_CONTENT->{
                var title:String?=intent.getStringExtra("title")
                // The double bang throws when the content extra is absent. The three-argument
                // startActivity always supplies it.
                content=intent.getStringExtra("content")!!
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText(title)
            }
            TYPE_ARTICLE_1->{
                // Asset pages are loaded as URLs because their type is above TYPE_CONTENT.
                content="file:///android_asset/content1.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
            TYPE_ARTICLE_2->{
                content="file:///android_asset/content2.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
            TYPE_ARTICLE_3->{
                content="file:///android_asset/content3.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
            TYPE_ARTICLE_4->{
                content="file:///android_asset/content4.html"
                findViewById<DefaultTitleBar>(R.id.mDefaultTitleBar).setTitleText("文章详情")

            }
        }
    }
    private fun initView() {
        // These lookups assume the layout from getLayoutId has a webView, and the double bang
        // throws otherwise.
        findViewById<WebView>(R.id.webView)!!.getSettings().setDefaultTextEncodingName("UTF-8")
        this.findViewById<WebView?>(R.id.webView)!!.setHorizontalScrollBarEnabled(false)
        this.findViewById<WebView?>(R.id.webView)!!.setVerticalScrollBarEnabled(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

}
