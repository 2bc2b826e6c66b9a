/*
 * Runs the onboarding flow as a ViewPager over the fragments built in initPages, with one dot per
 * page showing progress. A Next click goes through tryCompleteStep, where an InterceptingPage can
 * hold the user on the current page. Otherwise it reaches advancePage, which either moves one page
 * on or, from the last page, opens MainActivity and finishes. Each page selection records
 * currentPosition, updates the dots and shows or hides both buttons from the page's canGoBackward
 * and canGoForward. onCreate must build the pages, then the pager, then the dots, because each
 * step reads what the one before created.
 */
package fr.sytabex.app_elles.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fr.sytabex.app_elles.R;
import fr.sytabex.app_elles.core.android.AppEllesApplication;
import fr.sytabex.app_elles.ui.main.MainActivity;

import app.sync.ui.BaseActivity;

import java.util.ArrayList;

import javax.inject.Inject;

import analytics.AnalyticsCategory;
import analytics.AnalyticsService;

import firststep.FirstStepFragment;
import laststep.LastStepFragment;
import secondstep.SecondStepFragment;

import onboardingpages.NextPageListener;
import onboardingpages.OnBoardingPagerAdapter;
import onboardingpages.OnBoardingPage;
import onboardingpages.InterceptingPage;
import onboardingpages.NextButtonListener;

import injection.DaggerOnBoardingComponent;

import modules.ActivityModule;
import modules.ApplicationModule;

/**
 * Activité des écrans du parcours de découverte de l'application
 */
public class OnBoardingActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, NextPageListener, NextButtonListener {

    private CustomViewPager viewPager;

    /**
     * Button ids, not the fields themselves, decide the branch that handleNavigationClick takes.
     */
    public TextView nextButton;
    public TextView previousButton;

    private OnBoardingPagerAdapter pagerAdapter;
    /**
     * Holds one dot per adapter page, filled by createPageIndicators; updateDots indexes into it,
     * so it must exist before any page is selected.
     */
    private ImageView[] pageDots;

    /**
     * List index equals pager position, and every entry is cast to OnBoardingPage in
     * onPageSelected, so each fragment added here must implement it.
     */
    private ArrayList<Fragment> pageFragments;

    /**
     * Set by the Dagger injection at the start of onCreate and first read in onResume.
     */
    @Inject
    AnalyticsService tracker;

    /**
     * Positon courrante
     */
    private int currentPosition = 0;

    /**
     * Avancer à la page d'apres
     *
     * @param viewPager instance du viewPager
     * @param position  position courante
     */
    private void advancePage(CustomViewPager viewPager, int position) {
        // With three pages, position 2 is the last page and ends onboarding, while position 0
        // moves the pager to item 1.
        boolean isLastPage = position == this.pagerAdapter.getCount() - 1;
        if (isLastPage) {
            onOnboardingFinished();
        } else {
            viewPager.setCurrentItem(position + 1);
        }
    }

    private void setupViewPager() {
        this.viewPager = this.findViewById(R.id.activity_onboarding_viewpager);
        this.pagerAdapter = new OnBoardingPagerAdapter(this.getSupportFragmentManager(), this.pageFragments) {
        };
        this.viewPager.setAdapter(this.pagerAdapter);
        // Registers this activity so that every page change runs onPageSelected.
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * Methode de lancement de MainActivity
     */
    private void onOnboardingFinished() {
        this.openMainActivity();
    }

    /**
     * Méthode appellée lorsque le bouton suivant est appuyé
     *
     * @param view instance de la vue appuyée
     */
    private void onNextClicked(View view) {
        this.tryCompleteStep();
    }

    /**
     * Méthode appellée lorsque le bouton précédant est appuyé
     *
     * @param view instance de la vue appuyée
     */
    private void onPreviousClicked(View view) {
        this.performPreviousAction();
    }

    /**
     * Methode appellée quand le viewPager est prêt et correctement mesuré
     */
    private void onViewPagerReady() {
        // Runs the selection logic once for the starting page, so the dots and buttons match it
        // without the user swiping.
        this.onPageSelected(this.viewPager.getCurrentItem());
    }

    /**
     * Passer à l'écran suivant
     */
    private void performNextAction() {
        int position = this.viewPager.getCurrentItem();
        Fragment currentFragment = this.pageFragments.get(position);
        if (currentFragment == null) {
            return;
        }

        // Always passes nextButton, so handleNavigationClick takes the bt_next branch and calls
        // advancePage.
        this.handleNavigationClick(this.nextButton, position, this.viewPager);
    }

    /**
     * Chooses the move from the button's view id; an id matching neither case does nothing.
     */
    private void handleNavigationClick(TextView button, int currentIndex, CustomViewPager viewPager) {
        switch (button.getId()) {
            case R.id.bt_next:
                this.advancePage(viewPager, currentIndex);
                break;
            case R.id.bt_previous:
                viewPager.setCurrentItem(currentIndex - 1);
                break;
        }
    }

    private void tryCompleteStep() {
        int position = this.viewPager.getCurrentItem();
        Fragment fragment = this.pageFragments.get(position);
        // Skips the click when the fragment is not attached, so an intercepting page is only asked
        // while it can act.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        // La page peut intercepter le passage à l'écran suivant
        if (fragment instanceof InterceptingPage) {
            InterceptingPage pageFragment = (InterceptingPage) fragment;
            // When the page intercepts, it handles the click itself in onIntercept and the pager
            // stays on the current page.
            if (pageFragment.shouldIntercept(this)) {
                pageFragment.onIntercept();
                return;
            }
        }

        this.performNextAction();
    }

    /**
     * Passer à l'écran precedent
     */
    private void performPreviousAction() {
        int currentIndex = this.viewPager.getCurrentItem();

        this.handleNavigationClick(this.previousButton, currentIndex, this.viewPager);
    }

    /**
     * Affichage des points indiquant l'état de progression
     */
    private void createPageIndicators() {
        // Reads both viewPager and pagerAdapter, so this must run after setupViewPager.
        int position = this.viewPager.getCurrentItem();
        int count = this.pagerAdapter.getCount();

        this.pageDots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            this.pageDots[i] = new ImageView(this);
            this.pageDots[i].setImageResource(R.drawable.noselected_dot);

            // marges entre les points
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the spacing between dots does not scale with screen
            // density.
            params.setMargins(4, 0, 4, 0);

            LinearLayout sliderDotsPanel = findViewById(R.id.viewPagerCountDots);
            // Dots are appended in page order, so the child at index i in the panel stands for
            // page i.
            sliderDotsPanel.addView(this.pageDots[i], params);
        }

        this.pageDots[position].setImageResource(R.drawable.selected_dot);
    }

    private void setNextButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's layout space, so hiding one button does not shift the
        // other.
        this.nextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setPreviousButtonVisible(boolean visible) {
        this.previousButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateNavigationButtons(boolean canShowPreviousButton, boolean canShowNextButton) {
        setNextButtonVisible(canShowNextButton);
        setPreviousButtonVisible(canShowPreviousButton);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        // Clears any existing task so that onboarding becomes the only activity; NEW_TASK also
        // allows launching from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        // Finishing removes onboarding from the back stack, so Back from MainActivity does not
        // return here.
        this.finish();
    }

    /**
     * Mise à jour des points de progression
     *
     * @param position position courante
     */
    private void updateDots(int position) {
        this.currentPosition = position;
        // Only the neighbouring dots are reset, which relies on each selection moving one page;
        // for position 1 of 3, dot 1 is set selected and dots 0 and 2 are cleared.
        this.pageDots[position].setImageResource(R.drawable.selected_dot);
        if (position != 0) {
            this.pageDots[position - 1].setImageResource(R.drawable.noselected_dot);
        }
        // Guards the last page, where there is no next dot to clear.
        if (position != this.pagerAdapter.getCount() - 1)
            this.pageDots[position + 1].setImageResource(R.drawable.noselected_dot);
    }

    @Override
    public void goToNextPage() {
        // Page-driven advance calls performNextAction directly, so it skips the interception check
        // in tryCompleteStep.
        this.performNextAction();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        this.updateDots(position);

        OnBoardingPage currentFragment = (OnBoardingPage) this.pageFragments.get(position);

        boolean canBackward = currentFragment.canGoBackward();
        boolean canForward = currentFragment.canGoForward();

        // The previous button stays hidden on the first page even when the page allows going
        // backward.
        this.updateNavigationButtons(canBackward && currentPosition > 0, canForward);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before onResume, which uses tracker.
        DaggerOnBoardingComponent.builder()
                .appComponent(AppEllesApplication.getAppComponent(this))
                .applicationModule(new ApplicationModule((AppEllesApplication) getApplicationContext()))
                .activityModule(new ActivityModule(this))
                .build()
                .inject(this);

        // Le layout est appelé
        this.setContentView(R.layout.activity_onboarding);
        // Les boutons suivant et précédant sont mis en écoute
        this.nextButton = this.findViewById(R.id.bt_next);
        this.nextButton.setOnClickListener(this::onNextClicked);
        this.previousButton = this.findViewById(R.id.bt_previous);
        this.previousButton.setOnClickListener(this::onPreviousClicked);

        this.initPages();

        this.setupViewPager();
        this.createPageIndicators();
        // Hidden at start because the pager opens on page 0; onViewPagerReady then sets both
        // buttons from the page's own rules.
        this.setPreviousButtonVisible(false);

        // Posting defers the call until the pager has been attached and laid out.
        this.viewPager.post(this::onViewPagerReady);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name comes from the runtime class's simple name.
        this.tracker.trackScreen(this.getClass().getSimpleName(), AnalyticsCategory.Screen.ONBOARDING);
    }


    @Override
    public void onNextButtonStateChanged(boolean shouldEnableNextButton) {
        // Recomputes previous-button visibility only from currentPosition, without asking the
        // page's canGoBackward, then applies the page's requested Next state.
        if (currentPosition == 0) {
            setPreviousButtonVisible(false);
        } else {
            setPreviousButtonVisible(true);
        }
        setNextButtonVisible(shouldEnableNextButton);
    }

    public void initPages() {
        this.pageFragments = new ArrayList<>();
        this.pageFragments.add(FirstStepFragment.Companion.newInstance());
        this.pageFragments.add(SecondStepFragment.Companion.newInstance());
        // Three pages in order; this list's size is the adapter count that advancePage and the
        // dots rely on.
        this.pageFragments.add(LastStepFragment.Companion.newInstance(true));
    }
}
