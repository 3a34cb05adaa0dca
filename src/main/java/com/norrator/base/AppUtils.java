/*
 * Static helpers for an Android app that shows lottery pages in a web view, stores a few values in
 * SharedPreferences, checks device state and hands work off to other apps through intents.
 * getHtmlPage maps a page number to a String that is either a full inline HTML document or a
 * remote URL, so callers must know which numbers give which. The preference helpers read and write
 * two private files: "lotodata" holds the expiry time, the expiry string and a video id, and
 * "_getLogo_app_review" holds the last review time. The sound flag comes from the default shared
 * preferences instead. The intent helpers try an app-specific URI first and fall back to a web URL
 * when no activity handles it. The class keeps no state of its own, so its methods can be called
 * in any order.
 */
package com.norrator.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;

/**
 * Has no fields and only static methods; each call gets everything it needs, usually a Context,
 * through its arguments.
 */
public class AppUtils {
	/**
	 * Returns the built-in HTML page or the URL for the given page number, or an empty string if unknown.
	 */
	public static String getHtmlPage(int num_file) {
		// Each case assigns stmp once and then breaks, so the single return at the end always sees
		// the value chosen for the matched number.
		String stmp;

		// Numbers 1 to 18 select inline pages, except 4, which gives a URL. Numbers 50 to 57 give
		// URLs through the nested switch. Everything else, including 0, negatives and 19 to 49,
		// ends as an empty string. The inline pages use relative paths such as css/style.css,
		// images/warning.gif and javascript/functions.js, so they render fully only when loaded
		// with a base URL under which those assets resolve.
		switch (num_file) {
		// Main menu page with three panels, weather, envm and other. show_swich('w'),
		// show_swich('e') or show_swich('o') shows the chosen panel and hides the other two, and
		// any other argument hides all three. At load only weather is visible, because envm and
		// other carry display: none.
		case 1:
			// xja opens its request with the async flag false, so the script blocks until the
			// reply arrives. Status 200 puts the reply text into the target div, and any other
			// status puts the warning block there. writeprize and writeinfo let the host push
			// markup straight into xjaResult and infoResult. The page's own markup calls none of
			// writeprize, writeinfo or loadxja, so they run only when invoked from outside. The
			// menu anchors point at bare http hosts, so tapping them depends on how the hosting
			// web view treats that navigation.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function show_swich(sw) { var _w = document.getElementById(\"weather\"); var _e = document.getElementById(\"envm\"); var _o = document.getElementById(\"other\"); if(sw=='w') _w.style.display = \"block\"; else _w.style.display = \"none\"; if(sw=='e') _e.style.display = \"block\"; else _e.style.display = \"none\"; if(sw=='o') _o.style.display = \"block\"; else _o.style.display = \"none\";} function xja(urla,divname) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', urla, false);  page_request.send(null); if (page_request.status==200) { document.getElementById(divname).innerHTML = page_request.responseText;} else document.getElementById(divname).innerHTML = \"<div class=\\\"Center\\\"><img src=\\\"./images/warning.gif\\\"/></div><ul class=\\\"pageitem\\\"><li class=\\\"textbox\\\"><span class=\\\"header\\\">&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div>\";} function writeprize(html) { document.getElementById('xjaResult').innerHTML = html;} function writeinfo(html) { document.getElementById('infoResult').innerHTML = html;} function loadxja() { xja(\"https://results.example/getlottery?v=a14\",\"xjaResult\"); var _c = document.getElementById(\"check\"); _c.style.display = \"none\";} </script><style type=\"text/css\">    .divCenter {    margin:0px auto;    width:300px;    }    </style></head><body><div id=\"content\"><div id=\"weather\"><div id=\"xjaResult\"><span class=\"graytitle\">&#30446;&#21069;&#38957;&#24425;&#38928;&#20272;&#37329;&#38989;</span><ul class=\"pageitem\"><li class=\"menu yell\"><a><img src=\"thumbs/l649.gif\"/><span class=\"dollardigit\"></span><span class=\"comment2\">&#36617;&#20837;&#20013;...</span></a></li><li class=\"menu yell\"><a><img src=\"thumbs/sl638.gif\" /><span class=\"dollardigit\"></span><span class=\"comment2\">&#36617;&#20837;&#20013;...</span></a></li></ul></div><span class=\"graytitle\">&#21508;&#39006;&#23565;&#29518;&#36039;&#35338;</span><ul class=\"pageitem\"><li class=\"menu\"><a href=\"http://toniiwebsnap.html\"><span class=\"img_tonii\"></span><span class=\"lototitle\"> i &#32113;&#19968;&#30332;&#31080;</span><span class=\"comment\">&#21934;&#26376;25&#26085;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xl649\"><span class=\"img_l649\"></span><span class=\"lototitle\"> &#22823;&#27138;&#36879;</span><span class=\"comment\">&#36913;2,&#36913;5</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xsl638\"><span class=\"img_l638\"></span><span class=\"lototitle\"> &#23041;&#21147;&#24425;</span><span class=\"comment\">&#36913;1,&#36913;4</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xd539\"><span class=\"img_d539\"></span><span class=\"lototitle\"> &#20170;&#24425;539</span><span class=\"comment\">&#36913;1-6</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xl3d\"><span class=\"img_3star\"></span><span class=\"lototitle\"> 3&#26143;&#24425;</span><span class=\"comment\">&#36913;1-6</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xl4d\"><span class=\"img_4star\"></span><span class=\"lototitle\"> 4&#26143;&#24425;</span><span class=\"comment\">&#36913;1-6</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xja.results.example/m649_show?m=xja\"><span class=\"img_m49\"></span><span class=\"lototitle\"> 49&#27138;&#21512;&#24425;</span><span class=\"comment\">&#36913;1-6</span><span class=\"arrow\"></span></a></li>   <li class=\"menu\"><a href=\"http://xja.results.example/m639_show?m=xja\"><span class=\"img_m39\"></span><span class=\"lototitle\"> 39&#27138;&#21512;&#24425;</span><span class=\"comment\">&#36913;1-6</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://xja.results.example/m638_show?m=xja\"><span class=\"img_m38\"></span><span class=\"lototitle\"> 38&#27138;&#21512;&#24425;</span><span class=\"comment\">&#36913;1-6</span><span class=\"arrow\"></span></a></li>  </ul></div><div id=\"envm\" style=\"display: none\"><span class=\"graytitle\">&#36023;&#24425;&#21367;&#21435;?</span><ul class=\"pageitem\"><li class=\"menu\"><a href=\"http://lotoshopmap\"><img src=\"thumbs/maps.png\"/><span class=\"name\">&#21488;&#24425;&#21830;&#24215;&#22320;&#22294;</span><span class=\"arrow\"></span></a></li></ul><span class=\"graytitle\">&#20013;&#29518;&#24037;&#20855;(&#21487;&#38626;&#32218;&#20351;&#29992;)</span><ul class=\"pageitem\"><li class=\"menu gpink\"><a href=\"http://xja.xjal649gen.com\"><img src=\"thumbs/l649.gif\"/><span class=\"lototitle2\"> &#22823;&#27138;&#36879;&#29518;&#34399;&#29986;&#29983;&#22120;</span><span class=\"comment\">GO</span><span class=\"arrow\"></span></a></li><li class=\"menu gpink\"><a href=\"http://xja.xjasl638gen.com\"><img src=\"thumbs/sl638.gif\"/><span class=\"lototitle2\"> &#23041;&#21147;&#24425;&#29518;&#34399;&#29986;&#29983;&#22120;</span><span class=\"comment\">GO</span><span class=\"arrow\"></span></a></li><li class=\"menu gpink\"><a href=\"http://xja.xjad539gen.com\"><img src=\"thumbs/d539.gif\"/><span class=\"lototitle2\"> &#20170;&#24425;539&#29518;&#34399;&#29986;&#29983;&#22120;</span><span class=\"comment\">GO</span><span class=\"arrow\"></span></a></li><li class=\"menu gpink\"><a href=\"http://xja.xjal3dgen.com\"><img src=\"thumbs/l3d.gif\"/><span class=\"lototitle2\"> 3&#26143;&#24425;&#29518;&#34399;&#29986;&#29983;&#22120;</span><span class=\"comment\">GO</span><span class=\"arrow\"></span></a></li><li class=\"menu gpink\"><a href=\"http://xja.xjal4dgen.com\"><img src=\"thumbs/l4d.gif\"/><span class=\"lototitle2\"> 4&#26143;&#24425;&#29518;&#34399;&#29986;&#29983;&#22120;</span><span class=\"comment\">GO</span><span class=\"arrow\"></span></a></li></ul></div><div id=\"other\" style=\"display: none\">   <div id=\"infoResult\"></div></div><div id=\"footer\"><p align=\"center\">&#26412;&#31243;&#24335;&#33287;&#21488;&#24425;&#20844;&#21496;&#28961;&#20219;&#20309;&#38364;&#20418;<br>&#24341;&#29992;&#21508;&#38917;&#21830;&#27161;&#25110;&#21517;&#31281;, &#29256;&#27402;&#20998;&#21029;&#23660;&#26044;&#21508;&#35387;&#20874;&#20844;&#21496;&#25152;&#26377;&#12290;<br>&#19978;&#21015;&#22294;&#31034;&#28858;APP&#32654;&#35264;&#29992;&#33287;&#21488;&#24425;&#20844;&#21496;&#28961;&#20219;&#20309;&#20219;&#20309;&#38364;&#20418;</p></div></div></body></html>";
			break;
		// Offline page with no script: the same warning image and message block that the fetching
		// pages inject when a request fails.
		case 2:
			stmp = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /></head><body><div id=\"content\"><div class=\"Center\"><img src=\"./images/warning.gif\"/></div><ul class=\"pageitem\"><li class=\"textbox\"><span class=\"header\">&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div></div></body></html>";
			break;
		// Loader shell whose showResult div wraps the content div.
		case 3:
			// After a status-200 reply, writecontent replaces showResult, which removes both the
			// loading label and the content div. After a failure, only the inner content div gets
			// the warning. loadxja always requests the fixed short URL written into the string.
			// writecontent2 lets the host replace content with its own markup, and back steps one
			// entry back in the page history.
			stmp = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); writecontent(page_request);} function writecontent(page_request) { if (page_request.status==200) { document.getElementById('showResult').innerHTML = page_request.responseText;} else document.getElementById('content').innerHTML = \"<div class=\\\"Center\\\"><img src=\\\"./images/warning.gif\\\"/></div><ul class=\\\"pageitem\\\"><li class=\\\"textbox\\\"><span class=\\\"header\\\">&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div>\";} function loadxja() { xja(\"http://g\");} function writecontent2(html) { document.getElementById('content').innerHTML = html;} function back() { history.go(-1);} </script><title>&#23539;&#23798;&#20013;&#29518;</title></head><body><div id=\"showResult\"><div id=\"content\"><span class=\"graytitle\">&#36039;&#26009;&#36617;&#20837;&#20013;...</span></div></div></body></html>";
			break;
		// One of the numbers that returns an address instead of markup; a caller that loads the
		// result must treat it as a URL, not as HTML data.
		case 4:
			stmp = "http://xja.pages.example/pages/jqt/tonii/xtoniidown.html";
			break;
		// Checker page whose script only exposes write hooks for the host.
		case 5:
			// Each hook replaces the innerHTML of one element: writenum fills editor, writechecker
			// fills checker1, writeinfo fills chkinfo, and writenodata puts a fixed notice into
			// the checker span. Until writenum runs, editor shows the prompt text written into the
			// page. The style block holds literal tokens such as #color1a, tdfont1,
			// xnumberfontsize and xdivCenterwidth, and this method returns them unchanged.
			stmp = "<html><head><meta content=\"yes\" name=\"\" /><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function writenum(nums) { document.getElementById('editor').innerHTML = nums;}        function writechecker(message) { document.getElementById('checker1').innerHTML = message;}         function writeinfo(info) { document.getElementById('chkinfo').innerHTML = info;}        function writenodata() { document.getElementById('checker').innerHTML =         \"<ul class=\\\"pageitem\\\"><li class=\\\"textbox\\\"><span class=\\\"header\\\">&#28961;&#36039;&#26009;!&#35531;&#25353;&#21491;&#19978;&#26041;[&#36039;&#26009;&#19979;&#36617;]</span></li></ul>\";}</script><style type=\"text/css\">  table.mytable  {      font-family:arial;     font-size:10pt;          border-style:solid;     border-color:grey;     border-width:1px;     border-collapse: collapse;  }  tr.htitle  {     background-color:#color1a;     color:white;     border-width:2px;     border-color:white;     font-size:16pt;  }    tr  {     background-color:#color1b;     color:black;  }   td  {    text-align: center;  }  td.item  {     background-color:#color1c;     color:tdfont1;        font-size:12pt;     text-align: center;  }    .number { font: bold xnumberfontsize Arial, Helvetica, sans-serif; text-align: center; color: #900;} .number2 { font: bold xnumberfontsize Arial, Helvetica, sans-serif; color: #FF0000;}.divCenter {margin: 0px auto;width: xdivCenterwidth;}  </style></head><body><div><table class=\"mytable\" border=\"1\" width=\"100%\">   <tr class=\"htitle\">     <td width=\"100%\"><div id=\"checker1\"></div></td>   </tr>   <tr>     <td width=\"100%\" class=\"number\">     <div id=\"editor\"><font color=\"#FF0000\" size=4><br>&#35531;&#36664;&#20837;&#30332;&#31080;&#34399;&#30908;&#21491;&#37002;3&#20301;&#25976;<br></font></div>     </td>   </tr>     <tr>     <td width=\"100%\" class=\"number\"><div id=\"chkinfo\"></div><br><br><br><br><br><br><br></td>   </tr></table></div><span id=\"checker\"></span></body></html>";
			break;
		// Generator page whose logic depends on javascript/functions.js, which the head loads
		// before the inline script.
		case 6:
			// gen_l649 passes the escaped string and the second argument to scmb, evals whatever
			// scmb returns, and then opens a window. Any edit to the escaped text changes what
			// eval runs, so the string must stay exactly as written. The page contains two
			// elements with id footer; getElementById returns the first one, the prompt box inside
			// content.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script src=\"javascript/functions.js\" type=\"text/javascript\"></script><title>&#23539;&#23798;&#20013;&#29518;</title><script type=\"text/javascript\"> function gen_l649() { eval(scmb(unescape(\"%0F%05%1D%0D%17%13%11%09LX%0F%15%07L%24%13%02%11%15MHKzelh%17%15%02M%0F%05%1D%0D%17%13%11%09@SMA%5CX%5CHKzelh%14%1F%0F%10%0C%15%1E%18K%06%15%04%29%09%04%1D%15%02%11%23%099%08MF%16%1F%03%11%04%02WEK%08%1E%1E%09%17%29%24%3D%20E%5CRL%19%09A%13%1C%0D%16%12M%2CN%15%00%17%15%05%11%04%1D%2CN%5B%5D%1C%19L%06%0D%11%03%1FX%3DR%1D%09%0B%14%1C%1F%18%0A%3DRNP%16%11%11%1EL%06%0D%11%03%1FX%3DR%12%0D%09%0DA%2CN%5BC%5B%13%0AM%0F%05%1D%0D%17%13%11%097U%3CY%5BNYN%03%00%0D%0B_L%03%1C%04%0FP%13%00%04%12%03M0G%03%11%1C%00T%3DRNNN%02%16X%02%10%0C%11%02%1E%04%18+A1LJRLC%16%11%11%1ERY%12%00%11%02E%02%1C%11%1F%16%5C%2CR%0E%04%0D%1CA0G_R%5B%0F%03I%1E%05%01%04%13%02%11%15%3ES-YGG%5D_%03%1C%04%0FNL%1F%15%00%1EP%0F%09%00%03%03Q9C%12%11%00%09P%2CRRGJ%13%16D%0B%14%1D%11%1E%17%00%09+_8H%5BRPJ%12%00%11%02%5B%5D%03%00%0D%0BA%13%1C%0D%16%12M%2CN%07%00%1C%1C%5D9CNRG%06%07X%1E%19%08%00%02%02%0D%1C%3AD-ENCL_%1F%15%00%1ENP%16%11%11%1EL%06%0D%11%03%1FX%3DR%12%0D%09%0DA%2CN%5BC%5B%13%0AM%0F%05%1D%0D%17%13%11%097P%3CY%5BNYN%03%00%0D%0B_L_%00%0C_L_%19%09_RKf\"), \"apple\")); window.open ('http://soundx.com');}   </script>    <style type=\"text/css\">    .divCenter {    margin:0px auto;    width:300px;    }    </style></head><body><div id=\"content\"><span class=\"graytitle\">&#22823;&#27138;&#36879;&#29518;&#34399;&#29986;&#29983;&#22120;</span><div id=\"footer\"><ul class=\"pageitem\"><li class=\"textbox\"><span class=\"header\">&#35531;&#22739; [&#29986;&#29983;] &#37749;&#29986;&#29983;&#29518;&#34399;!&#31069;&#20320;&#22909;&#36939;!</span></li></ul></div><br><div class=\"divCenter\"><a href=\"javascript: gen_l649()\"><span class=\"genimg\"></span></a></div></div>  <div id=\"footer\"><p align=\"center\">By ExampleSoft 2010<br>&#24341;&#29992;&#21508;&#38917;&#21830;&#27161;&#25110;&#21517;&#31281;\uff0c&#29256;&#27402;&#20998;&#21029;&#23660;&#26044;&#21508;&#35387;&#20874;&#20844;&#21496;&#25152;&#26377;&#12290;<br>&#29518;&#34399;&#29986;&#29983;&#20677;&#20379;&#21443;&#32771;, &#19981;&#20445;&#35657;&#20219;&#20309;&#20013;&#29518;&#27231;&#29575;&#12290;</p></div></body></html>";
			break;
		// Generator written entirely in this page. gen fills draw slots, and whenever num_exist
		// finds a value already in the array it draws again, so the numbers are distinct. It then
		// sorts with sortmyway, because the default array sort compares as text and would put 10
		// before 9.
		case 7:
			// usefloor(1, 38) computes floor(r*38 + 1) for r from Math.random() in [0, 1), giving
			// a whole number from 1 to 38; for example, r = 0.5 gives 20. gen_sl638 draws six
			// numbers from 1 to 38 and one from 1 to 8. cf pads 7 to "07" and leaves 12 as 12. The
			// result replaces the first footer element, the prompt box. The redraw loop ends only
			// while draw is at most max - min + 1; here that means 6 of 38 and 1 of 8.
			stmp = "<html><head><meta content=\"yes\" name=\"apple-mobile-web-app-capable\" /><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><title>&#23539;&#23798;&#20013;&#29518;</title><script type=\"text/javascript\">      function sortmyway(data_A, data_B) {        return (data_A - data_B);}   function usefloor(min,max)    { return Math.floor(Math.random()*(max-min+1)+min);} function num_exist(array,num) { for (var j=0;j<array.length;j++) { if(num==array[j]) return true;} return false;} function cf(i) { return ( i <= 9 ) ? '0' + i : i;} function pause(milliseconds)  { var dt = new Date(); while ((new Date()) - dt <= milliseconds) { /* Do nothing */ } }    function gen(numarray,draw,min,max) { for (var i=0;i<draw;i++) { var tn=usefloor(min,max); while(num_exist(numarray,tn)==true) { tn=usefloor(min,max);} numarray[i]=tn;} numarray.sort(sortmyway);} function gen_sl638() { numarray =new Array(); gen(numarray,6,1,38); numarray1 =new Array(); gen(numarray1,1,1,8); document.getElementById('footer').innerHTML =\"<ul class=\\\"pageitem\\\"><li class=\\\"menuloto\\\"><span class=\\\"ball2\\\">\"+cf(numarray[0])+\"</span><span class=\\\"ball2\\\">\"+cf(numarray[1])+\"</span><span class=\\\"ball2\\\">\"+cf(numarray[2])+\"</span><span class=\\\"ball2\\\">\"+cf(numarray[3])+\"</span><span class=\\\"ball2\\\">\"+cf(numarray[4])+\"</span><span class=\\\"ball2\\\">\"+cf(numarray[5])+\"</span><span class=\\\"special\\\">\"+cf(numarray1[0])+\"</span></li></ul>\"; window.open ('http://soundx.com');}   </script></head><body><div id=\"content\"><span class=\"graytitle\">&#23041;&#21147;&#24425;&#29518;&#34399;&#29986;&#29983;&#22120;</span><div id=\"footer\"><ul class=\"pageitem\"><li class=\"textbox\"><span class=\"header\">&#35531;&#22739; [&#29986;&#29983;] &#37749;&#29986;&#29983;&#29518;&#34399;!&#31069;&#20320;&#22909;&#36939;!</span></li></ul></div><br><a href=\"javascript: gen_sl638()\"><span class=\"genimg\"></span></a></div>  <div id=\"footer\"><p align=\"center\">By ExampleSoft 2010<br>&#24341;&#29992;&#21508;&#38917;&#21830;&#27161;&#25110;&#21517;&#31281;\uff0c&#29256;&#27402;&#20998;&#21029;&#23660;&#26044;&#21508;&#35387;&#20874;&#20844;&#21496;&#25152;&#26377;&#12290;<br>&#29518;&#34399;&#29986;&#29983;&#20677;&#20379;&#21443;&#32771;, &#19981;&#20445;&#35657;&#20219;&#20309;&#20013;&#29518;&#27231;&#29575;&#12290;</p></div></body></html>";
			break;
		// Same shape as page 6, for another game.
		case 8:
			// gen_d539 evals what scmb returns for its own escaped string, so it also needs
			// functions.js loaded through the script tag in the head. The escaped text has to stay
			// exactly as written.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script src=\"javascript/functions.js\" type=\"text/javascript\"></script><title>&#23539;&#23798;&#20013;&#29518;</title><script type=\"text/javascript\"> function gen_d539() { eval(scmb(unescape(\"%0F%05%1D%0D%17%13%11%09LX%0F%15%07L%24%13%02%11%15MHKz%0B%00%0FX%1E%19%08%00%02%02%0D%1CME%5C%5DIRIYWo%05%1F%13%19%08%04%1E%04B%02%04%045%00%00%0C%15%1E%18%27%189%14DB%07%1F%1F%18%00%13WYB%0C%0F%1E%15%1E-5%3D%3CLXCL%05%00E%02%1C%11%1F%16%5C%2CR%1C%04%06%15%19%18%00%0C%2CRRY%0D%19P%0F%09%00%03%03Q9C%1D%15%02%10%0D%1F%04%039CNL%1F%15%00%1EP%0F%09%00%03%03Q9C%12%11%00%09P%2CRRGJ%13%16D%0B%14%1D%11%1E%17%00%09+%5C8H%5BRPJ%12%00%11%02%5B%5D%03%00%0D%0BA%13%1C%0D%16%12M%2CN%07%00%1C%1C%5D9CNRG%06%07X%1E%19%08%00%02%02%0D%1C%3AA-ENCL_%1F%15%00%1ENP%16%11%11%1EL%06%0D%11%03%1FX%3DR%12%0D%09%0DA%2CN%5BC%5B%13%0AM%0F%05%1D%0D%17%13%11%097W%3CY%5BNYN%03%00%0D%0B_L%03%1C%04%0FP%13%00%04%12%03M0G%03%11%1C%00T%3DRNNN%02%16X%02%10%0C%11%02%1E%04%18+C1LJRLC%16%11%11%1ERY%12%00%11%02E%02%1C%11%1F%16%5C%2CR%0E%04%0D%1CA0G_R%5B%0F%03I%1E%05%01%04%13%02%11%15%3EU-YGG%5D_%03%1C%04%0FNLC%09%08NLC%10%0DNRWo\"), \"apple\")); window.open ('http://soundx.com');}   </script></head><body><div id=\"content\"><span class=\"graytitle\">&#20170;&#24425;539&#29518;&#34399;&#29986;&#29983;&#22120;</span><div id=\"footer\"><ul class=\"pageitem\"><li class=\"textbox\"><span class=\"header\">&#35531;&#22739; [&#29986;&#29983;] &#37749;&#29986;&#29983;&#29518;&#34399;!&#31069;&#20320;&#22909;&#36939;!</span></li></ul></div><br><a href=\"javascript: gen_d539()\"><span class=\"genimg\"></span></a></div>  <div id=\"footer\"><p align=\"center\">By ExampleSoft 2010<br>&#24341;&#29992;&#21508;&#38917;&#21830;&#27161;&#25110;&#21517;&#31281;\uff0c&#29256;&#27402;&#20998;&#21029;&#23660;&#26044;&#21508;&#35387;&#20874;&#20844;&#21496;&#25152;&#26377;&#12290;<br>&#29518;&#34399;&#29986;&#29983;&#20677;&#20379;&#21443;&#32771;, &#19981;&#20445;&#35657;&#20219;&#20309;&#20013;&#29518;&#27231;&#29575;&#12290;</p></div></body></html>";
			break;
		// Four-digit generator page.
		case 9:
			// gen_l4d asks gen2, which comes from the included functions.js and not from this
			// page, for four values from 0 to 9. It writes them as four star spans into the first
			// footer element, as raw digits with no padding, and then opens a window.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script src=\"javascript/functions.js\" type=\"text/javascript\"></script><title>&#23539;&#23798;&#20013;&#29518;</title><script type=\"text/javascript\"> function gen_l4d() { numarray =new Array(); gen2(numarray,4,0,9); document.getElementById('footer').innerHTML =\"<ul class=\\\"pageitem\\\"><li class=\\\"menuloto\\\"><span class=\\\"star\\\">\"+numarray[0]+\"</span><span class=\\\"star\\\">\"+numarray[1]+\"</span><span class=\\\"star\\\">\"+numarray[2]+\"</span><span class=\\\"star\\\">\"+numarray[3]+\"</span></li></ul>\"; window.open ('http://soundx.com');}   </script></head><body><div id=\"content\"><span class=\"graytitle\">4&#26143;&#24425;&#29518;&#34399;&#29986;&#29983;&#22120;</span><div id=\"footer\"><ul class=\"pageitem\"><li class=\"textbox\"><span class=\"header\">&#35531;&#22739; [&#29986;&#29983;] &#37749;&#29986;&#29983;&#29518;&#34399;!&#31069;&#20320;&#22909;&#36939;!</span></li></ul></div><br><a href=\"javascript: gen_l4d()\"><span class=\"genimg\"></span></a></div>  <div id=\"footer\"><p align=\"center\">By ExampleSoft 2010<br>&#24341;&#29992;&#21508;&#38917;&#21830;&#27161;&#25110;&#21517;&#31281;\uff0c&#29256;&#27402;&#20998;&#21029;&#23660;&#26044;&#21508;&#35387;&#20874;&#20844;&#21496;&#25152;&#26377;&#12290;<br>&#29518;&#34399;&#29986;&#29983;&#20677;&#20379;&#21443;&#32771;, &#19981;&#20445;&#35657;&#20219;&#20309;&#20013;&#29518;&#27231;&#29575;&#12290;</p></div></body></html>";
			break;
		// Three-digit generator page.
		case 10:
			// Keeps the function name gen_l4d from page 9 but asks gen2 for three values and
			// writes three spans. Each page is its own document, so the shared name does not
			// clash.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script src=\"javascript/functions.js\" type=\"text/javascript\"></script><title>&#23539;&#23798;&#20013;&#29518;</title><script type=\"text/javascript\"> function gen_l4d() { numarray =new Array(); gen2(numarray,3,0,9); document.getElementById('footer').innerHTML =\"<ul class=\\\"pageitem\\\"><li class=\\\"menuloto\\\"><span class=\\\"star\\\">\"+numarray[0]+\"</span><span class=\\\"star\\\">\"+numarray[1]+\"</span><span class=\\\"star\\\">\"+numarray[2]+\"</span></li></ul>\"; window.open ('http://soundx.com');}   </script></head><body><div id=\"content\"><span class=\"graytitle\">3&#26143;&#24425;&#29518;&#34399;&#29986;&#29983;&#22120;</span><div id=\"footer\"><ul class=\"pageitem\"><li class=\"textbox\"><span class=\"header\">&#35531;&#22739; [&#29986;&#29983;] &#37749;&#29986;&#29983;&#29518;&#34399;!&#31069;&#20320;&#22909;&#36939;!</span></li></ul></div><br><a href=\"javascript: gen_l4d()\"><span class=\"genimg\"></span></a></div>  <div id=\"footer\"><p align=\"center\">By ExampleSoft 2010<br>&#24341;&#29992;&#21508;&#38917;&#21830;&#27161;&#25110;&#21517;&#31281;\uff0c&#29256;&#27402;&#20998;&#21029;&#23660;&#26044;&#21508;&#35387;&#20874;&#20844;&#21496;&#25152;&#26377;&#12290;<br>&#29518;&#34399;&#29986;&#29983;&#20677;&#20379;&#21443;&#32771;, &#19981;&#20445;&#35657;&#20219;&#20309;&#20013;&#29518;&#27231;&#29575;&#12290;</p></div></body></html>";
			break;
		// Result page with two tables: currentTerm is shown at load and lastTerm is hidden.
		case 11:
			// switchTab('current') shows currentTerm and hides lastTerm, switchTab('last') does
			// the reverse, and any other argument hides both. Cell text such as opendate1, prize1a
			// to prize1d, ldate1 and their counterparts ending in 2 are plain tokens, and the
			// style uses the same literal colour and size tokens as page 5. This method returns
			// all of them unchanged. The script never touches the eargm div.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"><meta name=\"viewport\" content=\"initial-scale=1,maximum-scale=1,user-scalable=no\"><link rel=\"icon\" href=\"data:image/ico;base64,aWNv\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\"><script type=\"text/javascript\">function switchTab(e){var t=document.getElementById(\"currentTerm\"),n=document.getElementById(\"lastTerm\");t.style.display=\"current\"==e?\"block\":\"none\",n.style.display=\"last\"==e?\"block\":\"none\"}</script><style type=\"text/css\">table.mytable{font-family:arial;font-size:10pt;border-style:solid;border-color:grey;border-width:1px;border-collapse:collapse}tr.htitle{background-color:#color1a;color:#fff;border-width:2px;border-color:#fff;font-size:16pt}tr.htitle1{background-color:#color2a;color:#fff;border-width:2px;border-color:#fff;font-size:16pt}tr{background-color:#color1b;color:#000}tr.tr2{background-color:#color2b;color:#000}td{text-align:center}td.item{background-color:#color1c;color:tdfont1;font-size:12pt;text-align:center}td.item1{background-color:#color2c;color:tdfont2;font-size:12pt;text-align:center}.number{font:bold xnumberfontsize Arial,Helvetica,sans-serif;text-align:center;color:#900}.number2{font:bold xnumberfontsize Arial,Helvetica,sans-serif;color:red}.number3{font:bold xnumberfontsize1 Arial,Helvetica,sans-serif;color:red}.divCenter{margin:0 auto;width:xdivCenterwidth}</style></head><body><div id=\"content\"><div id=\"currentTerm\"><div id=\"eargm\"></div><div class=\"divCenter\"><table class=\"mytable\" border=\"1\" width=\"97%\"><tbody><tr class=\"htitle\"><td width=\"53\"></td><td width=\"200\"><div>opendate1</div></td><td width=\"50\"><div>&#29518;&#37329;</div></td></tr><tr><td width=\"53\" class=\"item\">&#29305;&#21029;</td><td width=\"200\" class=\"number\">prize1a</td><td width=\"50\"><p>1000&#33836;</p></td></tr><tr><td width=\"53\" class=\"item\">&#29305;&#29518;</td><td width=\"200\" class=\"number\">prize1b</td><td width=\"50\"><p>200&#33836;</p></td></tr><tr><td width=\"53\" class=\"item\">&#38957;&#29518;</td><td width=\"200\" class=\"number\">prize1c</td><td width=\"50\"><p>20&#33836;</p></td></tr><tr><td width=\"53\" class=\"item\">&#22686;&#38283;</td><td width=\"200\" class=\"number3\">prize1d</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#20108;&#29518;</td><td width=\"200\">&#26411;7&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;7&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#33836;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#19977;&#29518;</td><td width=\"200\">&#26411;6&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;6&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#33836;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#22235;&#29518;</td><td width=\"200\">&#26411;5&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;5&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#21315;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#20116;&#29518;</td><td width=\"200\">&#26411;4&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;4&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#21315;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#20845;&#29518;</td><td width=\"200\">&#26411;3&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;3&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr><td colspan=\"3\">ldate1</td></tr></tbody></table></div></div><div id=\"lastTerm\" style=\"display:none\"><div class=\"divCenter\"><table class=\"mytable\" border=\"1\" width=\"97%\"><tbody><tr class=\"htitle1\"><td width=\"53\"></td><td width=\"200\"><div>opendate2</div></td><td width=\"50\"><div>&#29518;&#37329;</div></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#29305;&#21029;</td><td width=\"200\" class=\"number\">prize2a</td><td width=\"50\"><p>1000&#33836;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#29305;&#29518;</td><td width=\"200\" class=\"number\">prize2b</td><td width=\"50\"><p>200&#33836;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#38957;&#29518;</td><td width=\"200\" class=\"number\">prize2c</td><td width=\"50\"><p>20&#33836;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#22686;&#38283;</td><td width=\"200\" class=\"number3\">prize2d</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#20108;&#29518;</td><td width=\"200\">&#26411;7&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;7&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#33836;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#19977;&#29518;</td><td width=\"200\">&#26411;6&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;6&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#33836;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#22235;&#29518;</td><td width=\"200\">&#26411;5&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;5&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#21315;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#20116;&#29518;</td><td width=\"200\">&#26411;4&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;4&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#21315;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#20845;&#29518;</td><td width=\"200\">&#26411;3&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;3&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr class=\"tr2\"><td colspan=\"3\">ldate2</td></tr></tbody></table></div></div></div></body></html>";
			break;
		// Static information page with no script.
		case 12:
			// The Back link points at a bare host instead of going back in history, so leaving the
			// page depends on how the web view handles that navigation.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><title>i &#32113;&#19968;&#30332;&#31080;</title></head><body><div id=\"topbar\"><div id=\"title\">i &#32113;&#19968;&#30332;&#31080;</div><div id=\"leftnav\"><a href=\"http://xja.home.com\">Back</a></div></div><div id=\"content\"><span class=\"graytitle\">&#38936;&#29518;&#22320;&#40670;</span>    <ul class=\"pageitem\">   &#30446;&#21069;&#32113;&#19968;&#30332;&#31080;&#30340;&#38936;&#29518;&#22320;&#40670;&#24050;&#32147;&#24478;&#36942;&#21435;&#30340;&#37504;&#34892;&#25913;&#28858;&#21508;&#22320;&#37109;&#23616;&#12290;<br><br>&#20027;&#35201;&#26159;&#22240;&#28858;&#21407;&#26412;&#36000;&#36012;&#30332;&#31080;&#20812;&#29518;&#26989;&#21209;&#30340;&#21512;&#20316;&#37329;&#24235;&#33287;&#36001;&#25919;&#37096;&#30340;&#21512;&#32004;&#21040;&#26399;\uff0c&#21512;&#20316;&#37329;&#24235;&#30906;&#23450;&#19981;&#20877;&#33287;&#25919;&#24220;&#32380;&#32396;&#32396;&#32004;\uff0c&#25152;&#20197;&#38936;&#29518;&#30340;&#26989;&#21209;&#25913;&#30001;&#37109;&#23616;&#36774;&#29702;&#12290; </ul><span class=\"graytitle\">&#38936;&#29518;&#27880;&#24847;&#20107;&#38917;</span>    <ul class=\"pageitem\">   \uff11&#12289;&#38936;&#29518;&#26399;&#38291;&#35531;&#26044;&#37109;&#23616;&#20844;&#21578;&#20043;&#20812;&#29518;&#29151;&#26989;&#26178;&#38291;&#20839;&#36774;&#29702;\uff0c&#20013;&#29518;&#20154;&#22635;&#22949;&#38936;&#29518;&#25910;&#25818;&#20006;&#22312;&#25910;&#25818;&#19978;&#31896;&#36028; 0.4% &#21360;&#33457;&#31237;&#31080;\uff08&#20013;&#20116;&#29518;&#20197;&#19978;&#32773;\uff09\uff0c&#25884;&#24118;&#22283;&#27665;&#36523;&#20998;&#35657;\uff08&#38750;&#26412;&#22283;&#22283;&#31821;&#20154;&#22763;&#24471;&#20197;&#35703;&#29031;&#12289;&#23621;&#30041;&#35657;&#31561;&#25991;&#20214;&#26367;&#20195;\uff09&#21450;&#20013;&#29518;&#32113;&#19968;&#30332;&#31080;&#25910;&#22519;&#32879;&#20812;&#38936;&#29518;&#37329;&#12290;&#20013;&#29305;&#21029;&#29518;&#12289;&#29305;&#29518;&#12289;&#38957;&#29518;&#12289;&#20108;&#29518;&#12289;&#19977;&#29518;&#32773;&#35531;&#21521;&#21508;&#30452;&#36676;&#24066;&#21450;&#21508;&#32291;&#12289;&#24066;&#32147;&#25351;&#23450;&#20043;&#37109;&#23616;&#38936;&#21462;&#29518;&#37329;\uff1b &#20013;&#22235;&#29518;&#12289;&#20116;&#29518;&#12289;&#20845;&#29518;&#32773;&#35531;&#21521;&#21508;&#22320;&#37109;&#23616;&#20812;&#29518;&#12290;\uff08&#21508;&#22320;&#37109;&#23616;&#24310;&#26178;&#29151;&#26989;&#31383;&#21475;&#21450;&#22812;&#38291;&#37109;&#23616;&#22343;&#19981;&#36774;&#29702;&#20812;&#29518;&#26989;&#21209;&#12290;\uff09<br><br>\uff12&#12289; &#32113;&#19968;&#30332;&#31080;&#25910;&#22519;&#32879;&#26410;&#20381;&#35215;&#23450;&#36617;&#26126;&#37329;&#38989;&#32773;\uff0c&#19981;&#24471;&#38936;&#29518;&#12290;<br><br>\uff13&#12289; &#32113;&#19968;&#30332;&#31080;&#36023;&#21463;&#20154;&#28858;&#25919;&#24220;&#27231;&#38364;&#12289;&#20844;&#29151;&#20107;&#26989;&#12289;&#20844;&#31435;&#23416;&#26657;&#12289;&#37096;&#38538;&#21450;&#29151;&#26989;&#20154;&#32773;\uff0c&#19981;&#24471;&#38936;&#29518;&#12290;<br><br>\uff14&#12289; &#20013;&#22235;&#29518;&#20197;&#19978;&#32773;\uff0c&#20381;&#35215;&#23450;&#25033;&#30001;&#30332;&#29518;&#21934;&#20301;&#25187;&#32371; 20 \ufe6a&#25152;&#24471;&#31237;&#27454;&#12290;<br><br>\uff15&#12289; &#20013;&#29518;&#20043;&#32113;&#19968;&#30332;&#31080;\uff0c&#27599;&#24373;&#25353;&#20854;&#26368;&#39640;&#20013;&#29518;&#29518;&#21029;&#38480;&#38936; 1 &#20491;&#29518;&#37329;&#12290;<br><br>\uff16&#12289; &#20854;&#20182;&#26377;&#38364;&#38936;&#29518;&#20107;&#38917;&#22343;&#20381; &#12300; &#32113;&#19968;&#30332;&#31080;&#32102;&#29518;&#36774;&#27861; &#12301; &#35215;&#23450;&#36774;&#29702;&#12290;<br><br>\uff17&#12289; &#33509;&#26377;&#20219;&#20309;&#20812;&#29518;&#30097;&#32681;\uff0c&#35531;&#27965;&#35426;&#26381;&#21209;&#23560;&#32218;&#38651;&#35441;\uff1a(02)2396-1651 </ul></div><div id=\"footer\"><p align=\"center\">&#36039;&#26009;&#20358;&#28304;&#28858;&#31237;&#21209;&#20837;&#21475;&#32178;<br>www.etax.nat.gov.tw,&#33509;&#26377;&#20986;&#20837;&#20197;&#35442;&#32178;&#28858;&#28310;</p></div></div></body></html>";
			break;
		// Loader page with the same fetch logic as page 3, plus a top bar and a Back link.
		case 13:
			// The top bar sits inside showResult, so a successful load replaces it along with the
			// loading label. On failure only the inner content div changes, and the bar stays.
			// This page has no writecontent2, so the host can only fill it through loadxja or its
			// own script.
			stmp = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); writecontent(page_request);} function writecontent(page_request) { if (page_request.status==200) { document.getElementById('showResult').innerHTML = page_request.responseText;} else document.getElementById('content').innerHTML = \"<div class=\\\"Center\\\"><img src=\\\"./images/warning.gif\\\"/></div><ul class=\\\"pageitem\\\"><li class=\\\"textbox\\\"><span class=\\\"header\\\">&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div>\";} function loadxja() { xja(\"http://g\");} function back() { history.go(-1);} </script><title>&#23539;&#23798;&#20013;&#29518;</title></head><body class=\"list\"><div id=\"showResult\"><div id=\"topbar\"><div id=\"leftnav\"><a href=\"javascript: back()\">Back</a></div><div id=\"title\">&#23539;&#23798;&#20013;&#29518;</div></div><div id=\"content\"><span class=\"graytitle\">&#36039;&#26009;&#36617;&#20837;&#20013;...</span></div></div></body></html>";
			break;
		// List page of six rows, each with six ball spans and one ball7 span. All spans stay blank
		// until the host calls writelist, which replaces the whole lotolist div at once.
		case 14:
			// String.replace swaps every literal "yball" for "oball", so yball1 to yball6 become
			// oball1 to oball6. ball7 does not contain "yball" and keeps its class.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/lootoo.css\" /><script type=\"text/javascript\">  function writelist(html) { document.getElementById('lotolist').innerHTML = html;} </script></head><body class=\"applist\"><div id=\"content\"><ul><br><div id=\"lotolist\"><li><a href=\"\"><span class=\"yball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ball7\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"yball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ball7\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"yball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ball7\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"yball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ball7\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"yball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ball7\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"yball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"yball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"yball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ball7\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li></div></ul></div></body></html>"
					.replace("yball", "oball");
			break;
		// List page with a musiclist body and an empty first row, followed by rows numbered 1 to
		// 6.
		case 15:
			// Rows 1 to 5 use oball classes with an l suffix, and row 6 uses the plain oball
			// classes. As in page 14, only writelist changes the list.
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/lootoo.css\" /><script type=\"text/javascript\">  function writelist(html) { document.getElementById('lotolist').innerHTML = html;} </script></head><body class=\"musiclist\"><div id=\"content\"><ul><br><div id=\"lotolist\"><li><a href=\"\"></a></li><li><a href=\"\"><span class=\"number\">1</span><span class=\"oball1l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball6l\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"number\">2</span><span class=\"oball1l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball6l\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"number\">3</span><span class=\"oball1l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball6l\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"number\">4</span><span class=\"oball1l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball6l\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"number\">5</span><span class=\"oball1l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2l\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5l\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball6l\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"number\">6</span><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball6\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li></div></ul></div></body></html>";
			break;
		// Six placeholder rows of five oball spans each, replaced as a whole when the host calls
		// writelist.
		case 16:
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/lootoo.css\" /><script type=\"text/javascript\">  function writelist(html) { document.getElementById('lotolist').innerHTML = html;} </script></head><body class=\"applist\"><div id=\"content\"><ul><br><div id=\"lotolist\"><li><a href=\"\"><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"oball1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"oball3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball4\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"oball5\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li></div></ul></div></body></html>";
			break;
		// Same script and body as page 3, without the title element.
		case 17:
			// The two strings are separate literals, so editing one page does not change the
			// other.
			stmp = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); writecontent(page_request);} function writecontent(page_request) { if (page_request.status==200) { document.getElementById('showResult').innerHTML = page_request.responseText;} else document.getElementById('content').innerHTML = \"<div class=\\\"Center\\\"><img src=\\\"./images/warning.gif\\\"/></div><ul class=\\\"pageitem\\\"><li class=\\\"textbox\\\"><span class=\\\"header\\\">&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div>\";} function loadxja() { xja(\"http://g\");} function writecontent2(html) { document.getElementById('content').innerHTML = html;} function back() { history.go(-1);} </script></head><body><div id=\"showResult\"><div id=\"content\"><span class=\"graytitle\">&#36039;&#26009;&#36617;&#20837;&#20013;...</span></div></div></body></html>";
			break;
		// Six placeholder rows of four ostar spans each, for writelist to overwrite.
		case 18:
			stmp = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/lootoo.css\" /><script type=\"text/javascript\">  function writelist(html) { document.getElementById('lotolist').innerHTML = html;} </script></head><body class=\"applist\"><div id=\"content\"><ul><br><div id=\"lotolist\"><li><a href=\"\"><span class=\"ostar1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ostar4\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"ostar1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ostar4\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"ostar1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ostar4\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"ostar1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ostar4\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"ostar1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ostar4\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li><li><a href=\"\"><span class=\"ostar1\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar2\">&nbsp;&nbsp;&nbsp;&nbsp;</span>  <span class=\"ostar3\">&nbsp;&nbsp;&nbsp;&nbsp;</span><span class=\"ostar4\">&nbsp;&nbsp;&nbsp;&nbsp;</span></a></li></div></ul></div></body></html>";
			break;
		// Every value outside 1 to 18 reaches this inner switch. It adds only the URL cases, so
		// any number it does not list still ends as an empty string.
		default:
			switch (num_file) {
			// The analysis addresses all ask for list=30. Case 53 and case 55 carry their own
			// version query values, and case 54 is the bare site root.
			case 50:
				stmp = "https://draws.example/sl638_analysis?list=30";
				break;
			case 51:
				stmp = "https://draws.example/l649_analysis?list=30";
				break;
			case 52:
				stmp = "https://draws.example/d539_analysis?list=30";
				break;
			case 53:
				stmp = "https://draws.example/getlottery?v=a12";
				break;
			case 54:
				stmp = "https://draws.example/";
				break;
			case 55:
				stmp = "https://draws.example/xja_show?t=lototoniix&os=and&v=a9";
				break;
			case 56:
				stmp = "https://draws.example/l4d_analysis?list=30";
				break;
			case 57:
				stmp = "https://draws.example/l3d_analysis?list=30";
				break;
			// An empty string instead of null, so callers can use the result directly but must
			// check isEmpty to spot an unknown number.
			default:
				stmp = "";
				break;
			}
			break;
		}

		// Never null, since every path above assigns a non-null literal.
		return stmp;
	}

	/**
	 * Reads "_time_expire2" from the private "lotodata" file. It returns 0 both for a null context
	 * and for a value never saved, so 0 cannot tell those apart.
	 */
	static long getExpireTime(Context context) {
		// Opening "lotodata" by name gives the same preferences that setExpireTime writes to. A
		// value written there with apply is therefore readable here at once, before it reaches
		// disk.
		if (context != null) {
			SharedPreferences savedTime = context.getSharedPreferences(
					"lotodata", Context.MODE_PRIVATE);
			return savedTime.getLong("_time_expire2", 0);
		}
		return 0L;
	}


	/**
	 * 設置過期時間.
	 * @param expireTime - 過期時間
	 */
	static void setExpireTime(Context context, long expireTime) {
		// A null context turns the call into a silent no-op, and the stored value stays as it was.
		if (context != null) {
			SharedPreferences savedTime = context.getSharedPreferences("lotodata", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = savedTime.edit();
			edt.putLong("_time_expire2", expireTime);
			// apply updates the in-memory copy at once and writes the file in the background, so
			// the method returns before the disk write ends. It reports no failure, unlike commit,
			// which blocks and returns a result.
			edt.apply();
		}
	}

	/**
	 * Reads "_expire2" from the same "lotodata" file as the expiry time. No method in this class
	 * stores that key, so the result is null whenever nothing else has written it, and also for a
	 * null context.
	 */
	static String getExpireString(Context context) {
		if (context != null) {
			SharedPreferences savedTime = context.getSharedPreferences("lotodata", Context.MODE_PRIVATE);
			return savedTime.getString("_expire2", null);
		}
		return null;
	}

	//-------------------- App Review -----------

	public static void setLastReviewTime(Context context, long lastReviewTime) {
		// The review time lives in its own file, "_getLogo_app_review", separate from "lotodata".
		// A null context skips the write without error.
		if (context != null) {
			SharedPreferences savedTime = context.getSharedPreferences("_getLogo_app_review", Context.MODE_PRIVATE);
			// Edit, put and apply are chained in one statement. As in setExpireTime, the write
			// reaches disk asynchronously and gives no failure signal.
			savedTime.edit().putLong("_review_last_review_time", lastReviewTime).apply();
		}
	}

	/**
	 * Returns 0 both when no review time has been saved and when the context is null. A caller
	 * that subtracts this from the current time therefore gets a very large span on first use.
	 */
	public static long getLastReviewTime(Context context) {
		if (context != null) {
			SharedPreferences savedTime = context.getSharedPreferences("_getLogo_app_review", Context.MODE_PRIVATE);
			return savedTime.getLong("_review_last_review_time", 0);
		}
		return 0L;
	}



	/**
	 * The built-in video id is returned both for a null context and when "lotodata" has no
	 * "_youtube" entry. Callers always get an id to pass to openYoutubeVideo.
	 */
	public static String getYoutubeId(Context context) {
		if (context != null) {
			SharedPreferences utubeid = context.getSharedPreferences("lotodata", Context.MODE_PRIVATE);
			return utubeid.getString("_youtube", "jVOt_BkEffk");
		}
		return "jVOt_BkEffk";
	}


	/**
	 * The context is dereferenced with no null check, unlike the preference helpers.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false. A network that exists but is not connected, such as one
		// that is still connecting, also gives false.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}
	/**
	 * 有沒有通知權限.
	 * @return 有沒有通知權限
	 */
	public static boolean hasNotificationPermission(Context context) {
		// POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
		// releases it is not checked at all, and the method reports true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// With a single permission, needAll makes no difference: the result is true only when
			// that one permission is granted.
			return hasPermissions(context, true, Manifest.permission.POST_NOTIFICATIONS);
		} else {
			return true;
		}
	}
	/**
	 * Counts how many of the given permissions the PackageManager reports as granted to this app's
	 * own package. With needAll false, one grant is enough; with needAll true, every one must be
	 * granted. For three permissions with two granted, needAll false gives true, and needAll true
	 * gives false because 2 is not 3. With an empty list, granted and needCount are both 0, so the
	 * result is true either way.
	 */
	private static boolean hasPermissions(Context context, boolean needAll, String... permissions) {
		// check Permission
		boolean result = false;
		WeakReference<Context> contextWeaker = new WeakReference<>(context);
		// A null context makes get() return null here, so the check is skipped and the method
		// returns false.
		if (contextWeaker.get() != null) {
			// Any exception thrown inside, for example from the package manager, is swallowed, and
			// result keeps its initial false.
			try {
				PackageManager manager = contextWeaker.get().getPackageManager();
				String myPackage = contextWeaker.get().getPackageName();
				int granted = 0;
				for (String aPermission : permissions) {
					// checkPermission is asked about the app's own package name, so the answer
					// reflects this app's grant state as the package manager records it.
					if (manager.checkPermission(aPermission, myPackage) == PackageManager.PERMISSION_GRANTED) {
						granted += 1;
					}
				}
				int needCount = permissions.length;
				// The any-grant rule is tested first. With needAll false, the full-count branch
				// matters only when nothing was granted, and then it is true only for an empty
				// list.
				if ((granted > 0) && !needAll) {
					result = true;
				} else if (granted == needCount) {
					result = true;
				}
			} catch (Exception ignored) {}
		}
		return result;
	}

	/**
	 * Reads the app's default preferences, not "lotodata". A missing "soundenable" key counts as
	 * sound on.
	 */
	public static boolean isSoundEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("soundenable", true);

	}
	/**
	 * getPackageInfo throws NameNotFoundException for a package the system does not report, which
	 * becomes false here. The GET_ACTIVITIES flag only adds detail to the fetched info and does
	 * not change the yes or no answer. From Android 11, package visibility rules also make
	 * packages outside what the manifest declares look absent.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		final PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES );
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * getLaunchIntentForPackage returns null for a package that is missing or has no launcher
	 * entry. In that case nothing starts, and the caller gets no signal.
	 */
	public static void launchApp(Context context, String packagename) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(packagename);
		if (i != null) {
			context.startActivity(i);
		}

	}
	public static void openFacebookPage(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets each start below work from a context that is not an
		// activity, such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// An installed app at versionCode 3002850 or above gets the facewebmodal link; lower
			// versions get the page link. A missing app throws NameNotFoundException, and a missing
			// handler throws ActivityNotFoundException. Both fall to the web URL.
			if (context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES).versionCode >= 3002850) {
				intent.setData(Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/samplepage"));
				context.startActivity(intent);
			} else {  //older versions of fb app
				intent.setData(Uri.parse("fb://page/samplepage"));   //page id fb
				context.startActivity(intent);
			}
		} catch (Exception e) {
			//normal web url
			intent.setData(Uri.parse("https://www.facebook.com/samplepage"));
			// This fallback start is outside any try block, so an exception from it passes to the
			// caller.
			context.startActivity(intent);
		}
	}
	public static void openMarketPage(Context context, String packagename) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			intent.setData(Uri.parse("market://details?id=" + packagename));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
			context.startActivity(intent);
		}
	}


	/**
	 * 開啟Youtube.
	 */
	public static void openYoutubeVideo(Context context, String videoId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only ActivityNotFoundException from the vnd.youtube attempt leads to the watch URL. If
		// starting the web URL also throws, a short toast shows the exception message and the
		// method returns normally, without crashing.
		try {
			intent.setData(Uri.parse("vnd.youtube://" + videoId)); //開啟Youtube app
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			try {
				intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + videoId));
				context.startActivity(intent);
			} catch (Exception ex2) {
				// Toast.makeText needs a thread with a Looper, normally the main thread, so this
				// fallback assumes the method runs there.
				Toast.makeText(context, ex2.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Sends plain text through ACTION_SEND without wrapping it in a chooser, so a default handler
	 * the user has set opens straight away. EXTRA_TITLE is only an extra, and receiving apps may
	 * use it or ignore it.
	 */
	public static void shareText(Context context, String title, String shareText) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		// When no app accepts text/plain, startActivity throws ActivityNotFoundException, which is
		// not caught here.
		context.startActivity(intent);
	}

}
