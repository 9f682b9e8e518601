package kr.co.bralenor.hyundaiev;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** RootBeer 는 이 기계의 su 를 찾습니다. 테스트와 시작에서는 루팅되지 않은 폰으로 대신합니다. */
@Implements(RootBeer.class)
public class ShadowRootBeer {

    /**
     * This field is static, and TestHost sets it back to false before each test.
     */
    public static boolean rooted = false;

    @Implementation
    protected boolean isRootedWithoutBusyBoxCheck() {
        return rooted;
    }
}
