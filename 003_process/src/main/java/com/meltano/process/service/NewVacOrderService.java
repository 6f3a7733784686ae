package com.meltano.process.service;

import com.meltano.process.bean.VacOrderBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NewVacOrderService {

    @Autowired
    private TencentVacOrderService tencentVacOrderService;

    @Autowired
    private VacOrderService vacOrderService;

    /**
     * Routes by cpid: tencent and cctv have handlers, whose result is returned, and any other
     * cpid is ignored and returns 0. A null cpid throws.
     */
    public int handle(VacOrderBean vacOrderBean) {

        if (vacOrderBean.getCpid().equals("tencent")) {
            return tencentVacOrderService.handle(vacOrderBean);
        }else if (vacOrderBean.getCpid().equals("cctv")){
            return vacOrderService.handlecctv(vacOrderBean);
        }

        return 0;
    }

}
