/*
 * Sizes a SurfaceView's drawing buffer and reports its real and virtual resolution and DPI to
 * RogueActivity. The constructor estimates the physical display size in three passes, each able to
 * overwrite the last: getMetrics, the sys.display-size property, then getRealMetrics when it is
 * larger. Every layout or size change runs SetView. SetView reads the view size, may request a UHD
 * display mode once, and picks a virtual buffer size applied with setFixedSize. It then adjusts
 * the DPI values and passes a JSON description to RogueActivity.OnSetView. The LOGICAL and REAL
 * helpers map coordinates between the two sizes, and a shared preference holds the chosen
 * resolution mode.
 */
package com.melririx.rogue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API 17 and 23 calls this lint suppression covers are guarded at runtime by SDK_INT checks in
 * CheckGetRealMetrics and CheckDisplayMode.
 */
@SuppressLint("NewApi")
public class RogueScaledSurfaceView extends SurfaceView 
{
	/**
	 * Floor for the virtual DPI on non-TV devices, applied near the end of SetView; against
	 * DENSITY_DEFAULT (160) it gives a scale of 0.75.
	 */
	public final static float		m_fMinimumVirtualDPI = 120;

	// Metrics strings
	private String					m_sMetricsString = "";
	/**
	 * Stays empty below API 17 because CheckGetRealMetrics returns early; both metrics strings are
	 * sent in the GetWindowData JSON.
	 */
	private String					m_sRealMetricsString = "";
	
	// Unique id for this view
	public String					m_sUID = RogueUID.GenUID(this);
	
	// Real Size Params
	public int						m_nRealX = 0;
	public int						m_nRealY = 0;
	public int						m_nRealWidth = 0;
	public int						m_nRealHeight = 0;
	/**
	 * The real DPI fields are filled only by CheckMetrics in the constructor and are never
	 * rewritten by SetView; m_fRealDPIScale is DisplayMetrics.density, e.g. 2.0 on a 320
	 * densityDpi screen.
	 */
	public float					m_fRealXDPI = 0;
	public float					m_fRealYDPI = 0;
	public float					m_fRealDensityDpi;
	public float					m_fRealDPIScale = 0;

	// Virtual Size Params
	public int						m_nVirtualX = 0;
	public int						m_nVirtualY = 0;
	public int						m_nVirtualWidth = 0;
	public int						m_nVirtualHeight = 0;
	/**
	 * The virtual DPI fields start as the real ones scaled by virtual/real height, then may be
	 * replaced by the TV, minimum-DPI or per-model values.
	 */
	public float					m_fVirtualXDPI = 0;
	public float					m_fVirtualYDPI = 0;
	public float					m_fVirtualDPIScale = 0;
	
	// Display Params
	public int						m_nSysDisplayWidth = 0;
	/**
	 * These two display fields hold the best-known physical display size; they decide SupportsUHD
	 * and become the forced view size when UHD is forced.
	 */
	public int						m_nSysDisplayHeight = 0;
	
	// UHD Params
	private boolean					m_bCheckedForce4k = false;
	/**
	 * This initializer runs before the constructor body, so the display size is still 0 and the
	 * SupportsUHD value it logs is false; SetView also switches the mode to "UHD" whenever the
	 * view exceeds 1920x1080.
	 */
	public String					m_sDisplayResolutionMode = GetPreferredDisplayResolutionMode();

	/**
	 * Order matters: CheckMetrics seeds size and DPI, CheckSystemProperties may replace the size,
	 * and CheckGetRealMetrics replaces it only when both dimensions are strictly larger.
	 */
	public RogueScaledSurfaceView(Context context) 
	{
		super(context);
		CheckMetrics();
		CheckSystemProperties();
		CheckGetRealMetrics();
	}
	
	/**
	 * Runs at most once, from the first SetView when UHD is preferred and supported; it requests a
	 * new mode only if one is larger than the known display size.
	 */
	private void CheckDisplayMode()
	{
		// API level 23 - getSupportedModes
		if (Build.VERSION.SDK_INT < 23)
			return;

		// Check Current Display Mode
		Display.Mode mode = RogueActivity.activity.getWindowManager().getDefaultDisplay().getMode();
		RogueActivity.Log_d("[RogueScaledSurfaceView CheckDisplayMode] getMode: %d x %d @ %f hz\n", mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
		// A current mode of 3840x2160 or more needs no change.
		if (mode.getPhysicalWidth() >= 3840 && mode.getPhysicalHeight() >= 2160)
			return;

		// Search for a UHD supported display mode
		RogueActivity.Log_d("[RogueScaledSurfaceView CheckDisplayMode] Searching for UHD mode");
		Display.Mode[] modes = RogueActivity.activity.getWindowManager().getDefaultDisplay().getSupportedModes();
		Display.Mode uhdmode = null;
		for (Display.Mode m : modes)
		{
			int modeid = m.getModeId();
			int nmodewidth = m.getPhysicalWidth();
			int nmodeheight = m.getPhysicalHeight();
			float frefreshrate = m.getRefreshRate();
			// Only the first mode strictly larger than 1920x1080 is kept; later ones are only
			// logged, e.g. modes 1920x1080, 3840x2160, 4096x2160 select 3840x2160.
			if (uhdmode == null)
			{
				if (nmodewidth > 1920 && nmodeheight > 1080)
					uhdmode = m;
			}
			RogueActivity.Log_d("    Mode[%d]: %d x %d @ %f hz\n", modeid, nmodewidth, nmodeheight, frefreshrate);
		}
		// If either dimension of the chosen mode is no larger than the stored display size (e.g.
		// sys.display-size already gave 3840x2160), the mode is left alone.
		if (uhdmode == null || uhdmode.getPhysicalWidth() <= m_nSysDisplayWidth || uhdmode.getPhysicalHeight() <= m_nSysDisplayHeight)
		{
			RogueActivity.Log_d("[RogueScaledSurfaceView CheckDisplayMode] We appear to have a UHD Backbuffer, so not setting display mode");
			return;
		} 
		RogueActivity.Log_d("[RogueScaledSurfaceView CheckDisplayMode] Selected UHD Mode: %d x %d @ %f hz\n", uhdmode.getPhysicalWidth(), uhdmode.getPhysicalHeight(), uhdmode.getRefreshRate());
		// The display size is updated immediately, so SetView's forced UHD size uses the requested
		// mode even before the window switches.
		m_nSysDisplayWidth = uhdmode.getPhysicalWidth();
		m_nSysDisplayHeight = uhdmode.getPhysicalHeight();
		WindowManager.LayoutParams params = RogueActivity.activity.getWindow().getAttributes();
		params.preferredDisplayModeId = uhdmode.getModeId();
		RogueActivity.activity.getWindow().setAttributes(params); 
	}
	
	/**
	 * Adopts the getRealMetrics size only when both width and height exceed the current value,
	 * e.g. 3840x2160 replaces 1920x1080, but 1920x1200 does not replace 1920x1080.
	 */
	private void		CheckGetRealMetrics()
	{
		if (Build.VERSION.SDK_INT < 17)
			return;

		DisplayMetrics metrics = new DisplayMetrics();
		RogueActivity.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		m_sRealMetricsString = MetricsToString(metrics);
		RogueActivity.Log_d("[RogueScaledSurfaceView CheckGetRealMetrics] RealMetrics: %s", m_sRealMetricsString);
		
		// Check getRealMetrics Size
		int nWidth = metrics.widthPixels; 
		int nHeight = metrics.heightPixels;
		RogueActivity.Log_d("[RogueScaledSurfaceView CheckGetRealMetrics] getRealMetrics: %d x %d", nWidth, nHeight);
		if (nWidth > m_nSysDisplayWidth && nHeight > m_nSysDisplayHeight)
		{
			RogueActivity.Log_d("[RogueScaledSurfaceView CheckGetRealMetrics] using getRealMetrics display size");
			m_nSysDisplayWidth = nWidth;
			m_nSysDisplayHeight = nHeight;
		}
		else
		{
			RogueActivity.Log_d("[RogueScaledSurfaceView CheckGetRealMetrics] getRealMetrics is smaller - ignoring");
		}
	}

	/**
	 * The DPI values taken here are the only source of the real DPI fields; the size may be
	 * overwritten by the later constructor passes.
	 */
	private void		CheckMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		RogueActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_sMetricsString = MetricsToString(metrics);
		RogueActivity.Log_d("[RogueScaledSurfaceView CheckMetrics] Metrics: %s", m_sMetricsString);
		
		// Store Display Metrics as Real Size initially, SetView will reset and check for scaling
		m_nSysDisplayWidth = metrics.widthPixels;
		m_nSysDisplayHeight = metrics.heightPixels;
		m_fRealXDPI = metrics.xdpi;
		m_fRealYDPI = metrics.ydpi;
		m_fRealDensityDpi = metrics.densityDpi;
		m_fRealDPIScale = metrics.density;
	}

	// Read the display size from the sys.display-size system property
	private void CheckSystemProperties()
	{
		// SystemProperties is loaded by reflection; any failure, including a non-numeric piece in
		// parseInt, is caught and logged.
		try
		{
			ClassLoader classLoader = RogueActivity.activity.getClassLoader();
			Class<?> sysPropClass = classLoader.loadClass("android.os.SystemProperties");
			Method getMethod = sysPropClass.getMethod("get", String.class);
			String valstr = (String)getMethod.invoke(sysPropClass, "sys.display-size");
			if (valstr != null && !valstr.isEmpty())
			{
				RogueActivity.Log_d("[RogueScaledSurfaceView CheckSystemProperties] sys.display-size: %s", valstr);
				// Only a value of the form "WxH" is used; any other piece count leaves the size
				// unchanged.
				String[] pieces = valstr.split("x");
				if (pieces.length == 2)
				{
					m_nSysDisplayWidth = Integer.parseInt(pieces[0]);
					m_nSysDisplayHeight = Integer.parseInt(pieces[1]);
					// if portrait - swap width and height
					if (m_nSysDisplayHeight > m_nSysDisplayWidth)
					{
						// Stored landscape-first, e.g. "1080x1920" becomes 1920x1080.
						int nSwap = m_nSysDisplayWidth;
						m_nSysDisplayWidth = m_nSysDisplayHeight;
						m_nSysDisplayHeight = nSwap;
					}
				}
				RogueActivity.Log_d("[RogueScaledSurfaceView CheckSystemProperties] sys.display-size interpreted as: %d x %d", m_nSysDisplayWidth, m_nSysDisplayHeight);
			}
			else
			{
				RogueActivity.Log_d("[RogueScaledSurfaceView CheckSystemProperties] sys.display-size not available");
			}

		}
		catch (Exception e)
		{
			RogueActivity.Log_e(e, "[RogueScaledSurfaceView CheckSystemProperties] Exception reading sys.display-size");
		}
	}
	
	/**
	 * SetView runs after every layout and every size change, so it can run several times; its
	 * setLayoutParams call requests another layout.
	 */
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Calculate and scale DPI accordingly
		super.onLayout(changed, left, top, right, bottom);
		SetView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		SetView();
	}
	
	/**
	 * Each call starts again from getWidth/getHeight and rewrites every Real and Virtual field
	 * before reporting them through OnSetView.
	 */
	private void SetView()
	{
		// The origin is always (0, 0); the X/Y fields only carry it through.
		int nRealX = 0;
		int nRealY = 0;
		int nRealWidth = getWidth();
		int nRealHeight = getHeight();
		
		// View has no size yet, fall back to 720p
		boolean bAndroidDisplayLandscape = RogueActivity.activity.m_bAndroidDisplayLandscape;
		// Before the first layout the view is 0x0, so 1280x720 is used in its place.
		if (nRealWidth <= 0 || nRealHeight <= 0)
		{
			RogueActivity.Log_d("[RogueScaledSurfaceView SetView] BAD VIEW SIZE: %d x %d - forcing to 720p\n", nRealWidth, nRealHeight);
			nRealWidth = 1280;
			nRealHeight = 720;
		}
		
		// Check for Force 4k
		if (m_bCheckedForce4k == false)
		{
			// The flag is set before the checks, so UHD forcing is tried only on the first SetView
			// even if its conditions fail.
			m_bCheckedForce4k = true;
			boolean dpiawareandsupportuhd = m_sDisplayResolutionMode.equals("UHD") && SupportsUHD();
			// The forced scaling sizes are static on RogueActivity, so UHD is not forced when a
			// size is already configured there.
			if (dpiawareandsupportuhd && RogueActivity.m_nForceViewScalingWidth == 0 && RogueActivity.m_nForceViewScalingHeight == 0)
			{
				// Check Current Display Mode - Raise UHD if not at the correct resolution and executing on API23 or > devices
				CheckDisplayMode();
				
				// Set Sizes to Forced 4k if the view size doesn't match the system display size
				if (nRealWidth != m_nSysDisplayWidth || nRealHeight != m_nSysDisplayHeight)
				{
					// For example, a 1920x1080 view on a 3840x2160 display forces 3840x2160, which
					// later sets bDoScale and gives a 3840x2160 buffer.
					RogueActivity.m_nForceViewScalingWidth = m_nSysDisplayWidth;
					RogueActivity.m_nForceViewScalingHeight = m_nSysDisplayHeight;
					RogueActivity.Log_d("[RogueScaledSurfaceView] Forcing UHD (%d x %d)", RogueActivity.m_nForceViewScalingWidth, RogueActivity.m_nForceViewScalingHeight);
				}
			}
		}
		// Uses the live view size, not the 720p fallback, so a zero-size view never changes the
		// mode.
		if (getWidth() > 1920 || getHeight() > 1080)
			m_sDisplayResolutionMode = "UHD";

		RogueActivity.Log_d("[RogueScaledSurfaceView SetView] Landscape: %b, View: %d x %d @ (%d, %d)\n", bAndroidDisplayLandscape, nRealWidth, nRealHeight, nRealX, nRealY);

		// Correct Orientation
		if (!RogueActivity.m_bSupportAllOrientations && (bAndroidDisplayLandscape && nRealWidth<nRealHeight || !bAndroidDisplayLandscape && nRealWidth>nRealHeight))
		{
			// Incorrect orientation! Make Rogue act like it's landscape/portrait by swapping width and height
			RogueActivity.Log_d("[RogueScaledSurfaceView SetView] Incorrectly oriented view, swapping width & height for Rogue. Landscape: %b, View: %d x %d\n", bAndroidDisplayLandscape, nRealWidth, nRealHeight);
			// Runs only when not all orientations are supported and the view disagrees with the
			// activity's landscape flag, e.g. a landscape activity with a 720x1280 view reports
			// 1280x720.
			int nSwap = nRealHeight;
			nRealHeight = nRealWidth;
			nRealWidth = nSwap;
		}
		
		// Set Real Coords
		m_nRealX = nRealX;
		m_nRealY = nRealY;
		m_nRealWidth = nRealWidth;
		m_nRealHeight = nRealHeight;
		
		// Should we Scale? Min dimension less than 480, treat as low-res. If High-DPI, then check for display size override.
		boolean bLowResolution = nRealWidth < 480 || nRealHeight < 480;
		// Scaling starts on only when not DPI aware, is turned off for below-200 xdpi,
		// non-low-res, non-TV displays, and is forced on by a forced scaling height;
		// m_bForceViewScalingOff still overrides it below.
		boolean bDoScale = !RogueActivity.m_bDPIAware;
		if (RogueActivity.m_bDPIAware)
			RogueActivity.Log_d("[RogueScaledSurfaceView SetView] App is DPI Aware");
		if (RogueActivity.activity.IsTv())
			RogueActivity.Log_d("[RogueScaledSurfaceView SetView] Device is TV");
		if (m_fRealXDPI < 200 && !bLowResolution && !RogueActivity.activity.IsTv())
		{
			bDoScale = false;
		}
		if (RogueActivity.m_nForceViewScalingHeight > 0)
		{
			bDoScale = true;
		}

		// Which size is smaller? Always make the min size 480
		if (!RogueActivity.m_bForceViewScalingOff && bDoScale)
		{
			// The low-res cases keep the aspect with a 480 minimum side, e.g. 320x480 becomes
			// 480x720.
			if (nRealWidth < 480)
			{
				// Scale height to fit
				m_nVirtualWidth = 480;
				m_nVirtualHeight = (nRealHeight*480)/nRealWidth;
			}
			else if (nRealHeight < 480)
			{
				// Scale width to fit
				m_nVirtualHeight = 480;
				m_nVirtualWidth = (nRealWidth*480)/nRealHeight;
			}
			else
			{
				// Calculate the new sizes :)
				m_nVirtualX = nRealX;
				m_nVirtualY = nRealY;
				if (RogueActivity.activity.IsTv())
				{
					// For Android TV, scale to 2/3 of the real size, limited to a width of 1280
					m_nVirtualWidth = nRealWidth*2/3;
					m_nVirtualHeight = nRealHeight*2/3;
					if (m_nVirtualWidth > 1280)
					{
						float scale = (float)1280/(float)nRealWidth;
						m_nVirtualWidth = (int)(nRealWidth * scale);
						m_nVirtualHeight = (int)(nRealHeight * scale);
						RogueActivity.Log_d("[RogueScaledSurfaceView SetView] m_nVirtualWidth > 1280  %d x %d  scale %f   real: %d x %d", m_nVirtualWidth, m_nVirtualHeight, scale, nRealWidth, nRealHeight);
					}
				}
				else
				{
					// Scale Real by Real DPI Scale
					m_nVirtualWidth = (int)(nRealWidth/m_fRealDPIScale);
					m_nVirtualHeight = (int)(nRealHeight/m_fRealDPIScale);
					RogueActivity.Log_d("[RogueScaledSurfaceView SetView] Scaling %d x %d / %f = %d x %d", nRealWidth, nRealHeight, m_fRealDPIScale, m_nVirtualWidth, m_nVirtualHeight);
				}
			}
			
			// Fix Odd Heights
			if ((m_nVirtualHeight & 1) == 1)
				++m_nVirtualHeight;
			// Continuing that example, 411 rounds up to 412, which is below 480, so height becomes
			// 480 and width 2560*480/1440 = 853, rounded to 854.
			if (m_nVirtualHeight < 480)
			{
				// Scale width to fit
				m_nVirtualHeight = 480;
				m_nVirtualWidth = (m_nRealWidth*480)/m_nRealHeight;
			}
			if ((m_nVirtualWidth & 1) == 1)
				++m_nVirtualWidth;
			
			// Ok, scale the DPI and force this view :)
			if (RogueActivity.m_nForceViewScalingHeight > 0)
			{
				// A forced height overrides every size above: width follows the real aspect, then
				// an exact forced width replaces it, e.g. real 1920x1080 with forced height 720
				// and width 0 gives 1280x720.
				m_nVirtualWidth = (m_nRealWidth*RogueActivity.m_nForceViewScalingHeight)/m_nRealHeight;
				m_nVirtualHeight = RogueActivity.m_nForceViewScalingHeight;
				if ((m_nVirtualWidth & 1) == 1)
					++m_nVirtualWidth;
				if (RogueActivity.m_nForceViewScalingWidth > 0)
					m_nVirtualWidth = RogueActivity.m_nForceViewScalingWidth;
			}
			// The DPI is scaled by the virtual/real height ratio, e.g. 480 dpi at real height 1080
			// with virtual height 720 gives 320.
			m_fVirtualXDPI = m_fRealXDPI*m_nVirtualHeight/m_nRealHeight;
			m_fVirtualYDPI = m_fRealYDPI*m_nVirtualHeight/m_nRealHeight;
			m_fVirtualDPIScale = m_fRealDPIScale*m_nVirtualHeight/m_nRealHeight;
			
			// Set the holder to the virtual size and let the view fill its parent
			getHolder().setFixedSize(m_nVirtualWidth, m_nVirtualHeight);
			// The cast requires the view's parent to use AbsoluteLayout.LayoutParams; MATCH_PARENT
			// stretches the smaller fixed buffer over the whole parent.
			AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams)getLayoutParams();
			absParams.width = AbsoluteLayout.LayoutParams.MATCH_PARENT;
			absParams.height = AbsoluteLayout.LayoutParams.MATCH_PARENT;
			setLayoutParams(absParams);
		}
		else
		{
			// Set the Virtual and Real for DPI Aware
			m_nVirtualX = nRealX;
			m_nVirtualY = nRealY;
			// A 720p fallback or orientation swap is reported here, while the holder still follows
			// the actual layout size.
			m_nVirtualWidth = nRealWidth;
			m_nVirtualHeight = nRealHeight;

			// Pass the DPI Values through too
			m_fVirtualXDPI = m_fRealXDPI;
			m_fVirtualYDPI = m_fRealYDPI;
			m_fVirtualDPIScale = m_fRealDPIScale;
			
			// Don't change the holder as we're dpi aware
			getHolder().setSizeFromLayout();
		}
		
		// Hack for TV
		if (RogueActivity.activity.IsTv())
		{
			float tv_fixed_display_dpi = 160;
			float tv_fixed_virtual_height = 720;
			// TV DPI ignores the real DPI and counts 720 lines as 160 dpi, e.g. virtual height
			// 1080 gives 240 dpi and scale 1.5.
			float tv_fixed_virtual_dpi = tv_fixed_display_dpi * m_nVirtualHeight / tv_fixed_virtual_height;
			m_fVirtualXDPI = tv_fixed_virtual_dpi;
			m_fVirtualYDPI = tv_fixed_virtual_dpi;
			m_fVirtualDPIScale = tv_fixed_virtual_dpi / tv_fixed_display_dpi;
		}
		else if (m_fVirtualXDPI < m_fMinimumVirtualDPI)
		{
			// Only the X DPI is tested; both axes are raised to 120 and the scale set to 120/160 =
			// 0.75.
			m_fVirtualXDPI = m_fMinimumVirtualDPI;
			m_fVirtualYDPI = m_fMinimumVirtualDPI;
			m_fVirtualDPIScale = m_fMinimumVirtualDPI / DisplayMetrics.DENSITY_DEFAULT;
			RogueActivity.Log_d("[RogueScaledSurfaceView SetView] Device DPI is less than %f, forcing to %f (x%f)", m_fVirtualXDPI, m_fVirtualXDPI, m_fVirtualDPIScale);
		}

		// Per-model DPI overrides
		String model = Build.MODEL;
		RogueActivity.Log_d("[RogueScaledSurfaceView setView] Model: %s", model);
		
		// These overrides run last, so they win over the TV and minimum values, and they change
		// only X/Y DPI, not m_fVirtualDPIScale.
		if (model.equals("SM-T560NU"))
		{
			m_fVirtualXDPI = 157;
			m_fVirtualYDPI = 157;
		}
		else if (model.equals("SM-T550"))
		{
			m_fVirtualXDPI = 132;
			m_fVirtualYDPI = 132;
		}
		else if (model.equals("Swift 2 X"))
		{
			m_fVirtualXDPI = 424;
			m_fVirtualYDPI = 424;
		}
		
		// DEBUG
		RogueActivity.Log_d("[RogueScaledSurfaceView SetView] Real: (%d, %d) %d x %d [%gx, %gdpi]    Virtual: (%d, %d) %d x %d [%gx, %gdpi]\n", m_nRealX, m_nRealY, m_nRealWidth, m_nRealHeight, m_fRealDPIScale, m_fRealXDPI, m_nVirtualX, m_nVirtualY, m_nVirtualWidth, m_nVirtualHeight, m_fVirtualDPIScale, m_fVirtualXDPI);

		// Generate Window Data for Interface
		RogueActivity.activity.OnSetView(GetWindowData());
	}

	/**
	 * Returns true only when UHD is supported and the view differs from the display size in both
	 * dimensions, e.g. a 1920x1080 view on a 3840x2160 display.
	 */
	public boolean		CanChangeDisplayResolutionMode()
	{
		if (!SupportsUHD())
			return false;
		if (m_nSysDisplayWidth == getWidth() || m_nSysDisplayHeight == getHeight())
			return false;
		return true;
	}

	/**
	 * The default is "UHD" for models whose name starts with one prefix and "Native" otherwise; a
	 * value saved under "Display"/"DisplayResolutionMode" takes precedence.
	 */
	public String		GetPreferredDisplayResolutionMode()
	{
		String model = Build.MODEL;
		boolean bShield = model.startsWith("SHIELD");
		String modestr = bShield ? "UHD" : "Native";
		SharedPreferences displaySettings = RogueActivity.activity.getSharedPreferences("Display", Context.MODE_PRIVATE);
		modestr = displaySettings.getString("DisplayResolutionMode", modestr);
		
		// DEBUG
		RogueActivity.Log_d("[GetPreferredDisplayResolutionMode] SupportsUHD: %b  IsShield: %b  SharedPreferences.DisplayResolutionMode: %s", SupportsUHD(), bShield, modestr);
		
		return modestr;
	}

	/**
	 * Returns the JSON indented by 4 spaces, or an empty string if building it throws; HasGL
	 * reflects the activity's EGL context at call time.
	 */
	public String		GetWindowData()
	{
		// Generate Window Data for Interface
		String sSurfaceData = "";
        try 
        {
        	JSONObject surfaceObject = new JSONObject();
        	surfaceObject.put("UID", m_sUID);
        	surfaceObject.put("RealX", m_nRealX);
        	surfaceObject.put("RealY", m_nRealY);
        	surfaceObject.put("RealWidth", m_nRealWidth);
        	surfaceObject.put("RealHeight", m_nRealHeight);
        	surfaceObject.put("RealXDPI", m_fRealXDPI);
        	surfaceObject.put("RealYDPI", m_fRealYDPI);
        	surfaceObject.put("RealDensityDPI", m_fRealDensityDpi);
        	surfaceObject.put("RealDPIScale", m_fRealDPIScale);
        	surfaceObject.put("VirtualX", m_nVirtualX);
        	surfaceObject.put("VirtualY", m_nVirtualY);
        	surfaceObject.put("VirtualWidth", m_nVirtualWidth);
        	surfaceObject.put("VirtualHeight", m_nVirtualHeight);
        	surfaceObject.put("VirtualXDPI", m_fVirtualXDPI);
        	surfaceObject.put("VirtualYDPI", m_fVirtualYDPI);
        	surfaceObject.put("VirtualDPIScale", m_fVirtualDPIScale);
        	if (RogueActivity.activity.HasEglContext())
        		surfaceObject.put("HasGL", true);
        	else
        		surfaceObject.put("HasGL", false);
    		surfaceObject.put("MetricsString", m_sMetricsString);
    		surfaceObject.put("RealMetricsString", m_sRealMetricsString);
            sSurfaceData = surfaceObject.toString(4);
        }
        catch (JSONException e) 
        {
        	RogueActivity.Log_e(e, "[RogueScaledSurfaceView GetWindowData] Exception generating JSONObject");
        }
        
		RogueActivity.Log_d("[RogueScaledSurfaceView GetWindowData] Real: (%d, %d) %d x %d [%gx, %gdpi x %gdpi] DensityDPI: %g    Virtual: (%d, %d) %d x %d [%gx, %gdpi x %gdpi]\n", 
				m_nRealX, m_nRealY, m_nRealWidth, m_nRealHeight, m_fRealDPIScale, 
				m_fRealXDPI, m_fRealYDPI, m_fRealDensityDpi,
				m_nVirtualX, m_nVirtualY, m_nVirtualWidth, m_nVirtualHeight, 
				m_fVirtualDPIScale, m_fVirtualXDPI, m_fVirtualYDPI);
		return sSurfaceData;
	}

	/**
	 * Multiplies before dividing to keep integer precision, e.g. real width 1920, virtual 1280,
	 * pointer 960 gives 640; before SetView the real width is 0 and the division throws
	 * ArithmeticException.
	 */
	int LOGICALX(int pointerX) { return pointerX*m_nVirtualWidth/m_nRealWidth; }
	int LOGICALY(int pointerY) { return pointerY*m_nVirtualHeight/m_nRealHeight; }

    /**
     * Builds the one-line summary stored in the metrics strings and logged by the constructor.
     */
    public String MetricsToString(DisplayMetrics metrics)
    {
    	// Metric Output Format
    	return String.format("Size: %d x %d, dpi: %g x %g, densityDpi: %d, density: %g, scaledDensity: %g",
    			metrics.widthPixels, metrics.heightPixels, metrics.xdpi, metrics.ydpi, metrics.densityDpi, metrics.density, metrics.scaledDensity);
    }
    
	/**
	 * Inverse of LOGICALX/LOGICALY, e.g. logical 640 with virtual 1280 and real 1920 gives 960.
	 */
	int REALX(int logicalX) { return logicalX*m_nRealWidth/m_nVirtualWidth; }
	int REALY(int logicalY) { return logicalY*m_nRealHeight/m_nVirtualHeight; }
	
	/**
	 * commit() writes synchronously, but the current m_sDisplayResolutionMode is unchanged; the
	 * value is read only when a view is constructed.
	 */
	public void			SetPreferredDisplayResolutionMode(String modestr)
	{
		SharedPreferences displaySettings = RogueActivity.activity.getSharedPreferences("Display", Context.MODE_PRIVATE);
		SharedPreferences.Editor displaySettingsEditor = displaySettings.edit();
		displaySettingsEditor.putString("DisplayResolutionMode", modestr);
		displaySettingsEditor.commit();
	}

	/**
	 * Requires DPI awareness and a display strictly larger than 1920x1080 in both dimensions.
	 */
	public boolean		SupportsUHD()
	{
		return RogueActivity.m_bDPIAware && m_nSysDisplayWidth > 1920 && m_nSysDisplayHeight > 1080;
	}
}
